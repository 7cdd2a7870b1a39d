package com.obdetix.ui.view;

import android.app.Activity;
import android.webkit.WebView;

import com.obdetix.log.KLog;
import com.obdetix.ui.BaseView;
import com.obdetix.ui.ctrl.XoyoConfirmBindPassportCtrl;
import com.obdetix.utils.WebUtil;

public class XoyoConfirmBindPassportView extends BaseView{
	
	private Activity mActivity = null;
	private WebView webWindowPage;
	/**
	 * Set to true when the page finishes loading.
	 */
	private boolean isFinishFlag = false;
	private XoyoConfirmBindPassportCtrl.XoyoConfirmBindingWebInterface webMethod;
	
	public XoyoConfirmBindPassportView(Activity activity) {
		if(activity == null){ 
			KLog.error(XoyoConfirmBindPassportView.class.getSimpleName(), "InitView", "Cant find Activity", null); 
		} else {
			mActivity = activity;
			init();
		}
	}
	
	private void init() {
		setActivity(mActivity);
		mActivity.setContentView(getWebLayout());
		
		webWindowPage = getWebView();

		WebUtil.loadWeb(mActivity, webWindowPage, "/confirmBindPassport.html", new WebUtil.WebPageEvent(){

			@Override
			public void onPageFinished(WebView webView, String url) {
				isFinishFlag = true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// webMethod starts null, so setWebMethod has to run before the page navigates to
				// such a URL.
				if(url.indexOf("kingsoft://") > -1) {
					webMethod.callMethod(url);
					return true;
				}
				return false;
			}
			
		});
	}

	public void setWebMethod(XoyoConfirmBindPassportCtrl.XoyoConfirmBindingWebInterface webMethod) {
		this.webMethod = webMethod;
	}
}
