/*
 * Shows the account-binding web page in the given Activity and hands every link the page follows
 * that contains the app's custom scheme marker to the callback from setWebMethod. Construction
 * sets the layout and starts the page load at once.
 */
package com.obdetix.ui.view;

import android.app.Activity;
import android.webkit.WebView;

import com.obdetix.log.KLog;
import com.obdetix.ui.BaseView;
import com.obdetix.ui.ctrl.XoyoPassportBindingCtrl;
import com.obdetix.utils.WebUtil;

/**
 * 通行证绑定界面
 */
public class XoyoPassportBindingView extends BaseView {

	private Activity mActivity;
	private WebView webWindowPage;
	private boolean isFinishFlag = false;
	private XoyoPassportBindingCtrl.XoyoBindingWebInterface webMethod;

	public XoyoPassportBindingView(Activity mActivity) {

		// A null Activity only logs an error, so init is skipped and the view gets no content or
		// WebView.
		if (mActivity == null) {
			KLog.error(XoyoPassportBindingView.class.getSimpleName(),
					"InitView", "Cant find Activity", null);
			return;
		}

		this.mActivity = mActivity;
		init();

	}

	private void init() {
		setActivity(mActivity);
		mActivity.setContentView(getWebLayout());
		webWindowPage = getWebView();
		WebUtil.loadWeb(mActivity, webWindowPage, "/bindAccount.html",
				new WebUtil.WebPageEvent() {
					@Override
					public void onPageFinished(WebView view, String url) {
						isFinishFlag = true;
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						boolean result = false;
						// The marker is matched anywhere in the URL, not only as a prefix.
						// Matching URLs go to webMethod, which must already be set because it is
						// called without a check, and return true. Any other URL returns false.
						if (url.indexOf("kingsoft://") > -1) {
							webMethod.callMethod(url);
							result = true;
						}
						return result;
					}
				});
	}

	/**
	 * 注册本地web回调
	 *
	 * @param webMethod
	 */
	public void setWebMethod(XoyoPassportBindingCtrl.XoyoBindingWebInterface webMethod) {
		this.webMethod = webMethod;
	}

}
