/*
 * Shows a two-step email registration web flow in the given Activity: init loads the first page,
 * and setPasswordUI swaps in the second. Both pages route custom-scheme links to the callback from
 * setEmailWebMethod. Each remaining setter builds a script call with WebUtil.getJS and passes it
 * to WebUtil.loadOnThread together with isFinishFlag. The flag is false while a page is loading
 * and becomes true in onPageFinished.
 */
package com.obdetix.ui.view;

import android.app.Activity;
import android.webkit.WebView;

import com.obdetix.KingSoftConfig;
import com.obdetix.log.KLog;
import com.obdetix.ui.BaseView;
import com.obdetix.ui.ctrl.XoyoRegisterEmailCtrl;
import com.obdetix.utils.WebUtil;

/**
 * 用户注册界面
 */
public class XoyoRegisterEmailView extends BaseView {

	private String TAG = XoyoRegisterEmailView.class.getSimpleName();
	private Activity mActivity;
	private WebView webWindowPage;
	private boolean isFinishFlag = false;
	private XoyoRegisterEmailCtrl.XoyoRegisterEmailWebInterface webMethod;

	public XoyoRegisterEmailView(Activity mActivity) {

		// A null Activity only logs an error, so the fields stay null and no page is loaded.
		if (mActivity == null) {
			KLog.error(TAG, "InitView", "Cant find Activity", null);
			return;
		}

		this.mActivity = mActivity;
		init();

	}

	private void init() {
		setActivity(mActivity);
		mActivity.setContentView(getWebLayout());
		webWindowPage = getWebView();
		WebUtil.loadWeb(mActivity, webWindowPage, "/registerEmail.html",
				new WebUtil.WebPageEvent() {
					@Override
					public void onPageFinished(WebView view, String url) {
						isFinishFlag = true;
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						boolean result = false;
						// The marker is matched anywhere in the URL. webMethod must be set through
						// setEmailWebMethod beforehand, since it is called without a check.
						if (url.indexOf("kingsoft://") > -1) {
							webMethod.callMethod(url);
							result = true;
						}
						return result;
					}
				});
		// 净网不需要显示协议
		setDisplayAgreement(!KingSoftConfig.isUsePurge());
	}

	//邮箱注册第二页
	public void setPasswordUI() {
		// The flag is cleared before the second page loads, so setters called during loading see
		// the page as unfinished, as they did for the first page.
		isFinishFlag = false;
		WebUtil.loadWeb(mActivity, webWindowPage, "/registerEmail2.html",
				new WebUtil.WebPageEvent() {
					@Override
					public void onPageFinished(WebView view, String url) {
						isFinishFlag = true;
						// This runs after the flag is set, so this setReSendDelay(true) call sees
						// the new page as finished.
						setReSendDelay(true);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						boolean result = false;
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
	public void setEmailWebMethod(XoyoRegisterEmailCtrl.XoyoRegisterEmailWebInterface webMethod) {
		this.webMethod = webMethod;
	}

	/**
	 * 设置网页提交按钮文字
	 *
	 * @param text
	 */
	public void setSubmitText(String text) {
		// Like every setter here, this passes isFinishFlag as it stands at call time.
		WebUtil.loadOnThread(isFinishFlag, webWindowPage,
				WebUtil.getJS("setSubmitText", text));
	}

	/**
	 * 设置网页重试文字
	 *
	 * @param text
	 */
	public void setReSendText(String text) {
		WebUtil.loadOnThread(isFinishFlag, webWindowPage,
				WebUtil.getJS("setReSendText", text));
	}

	/**
	 * 设置注册成功描述
	 *
	 * @param text
	 */
	public void setShowToastText(String text) {
		WebUtil.loadOnThread(isFinishFlag, webWindowPage,
				WebUtil.getJS("setRegisterText", text));
	}

	/**
	 * 设置重新发送是否可用
	 *
	 * @param value
	 */
	public void setReSendDelay(boolean value) {
		WebUtil.loadOnThread(isFinishFlag, webWindowPage,
				WebUtil.getJS("setReSendDelay", value));
	}

	/**
	 * 设置重新发送倒计时
	 *
	 * @param second
	 * @param unitText
	 * @param reSendText
	 */
	public void setCountdown(String second, String unitText, String reSendText) {
		// The order is fixed: second, unitText and reSendText become the script arguments in that order.
		String[] data = {second, unitText, reSendText};
		WebUtil.loadOnThread(isFinishFlag, webWindowPage,
				WebUtil.getJS("setCountdown", data));
	}

	/**
	 * 设置是否显示协议
	 *
	 * @param value
	 */
	public void setDisplayAgreement(boolean value) {
		// init also calls this right after the first loadWeb, with true unless
		// KingSoftConfig.isUsePurge() is true.
		WebUtil.loadOnThread(isFinishFlag, webWindowPage,
				WebUtil.getJS("setDisplayAgreement", value));
	}

}
