package com.obdetix.ui.view;

import android.app.Activity;
import android.webkit.WebView;

import com.obdetix.log.KLog;
import com.obdetix.ui.BaseView;
import com.obdetix.ui.ctrl.XoyoForgetPasswordCtrl;
import com.obdetix.utils.WebUtil;

public class XoyoForgetPasswordView extends BaseView {
	private Activity mActivity = null;
	private WebView webWindowPage;
	private  boolean isFinishFlag = false;
	private XoyoForgetPasswordCtrl.XoyoForgetPwdWebInterface webMethod;
	
	public XoyoForgetPasswordView(Activity activity) {
		if(activity == null){ 
			KLog.error(XoyoForgetPasswordView.class.getSimpleName(), "InitView", "Cant find Activity", null); 
		} else {
			mActivity = activity;
			init();
		}
	}
	
	/**
	 * No page is loaded here; a caller has to call showForgetPage or showCaptchaPage.
	 */
	private void init() {
		setActivity(mActivity);
		mActivity.setContentView(getWebLayout());
		
		webWindowPage = getWebView();
	}
	
	public void setWebMethod(XoyoForgetPasswordCtrl.XoyoForgetPwdWebInterface webMethod) {
		this.webMethod = webMethod;
	}

	public void setAccountInput(String mAccount) {
		WebUtil.loadOnThread(isFinishFlag, webWindowPage, WebUtil.getJS("setAccount", mAccount));
	}
	/**
	 * 设置重新获取验证码提示
	 */
	public void setReSendText(String text) {
		WebUtil.loadOnThread(isFinishFlag, webWindowPage, WebUtil.getJS("setReSendText", text));
	}
	
	public void setShowToastText(String text) {
		WebUtil.loadOnThread(isFinishFlag, webWindowPage, WebUtil.getJS("setForgotText", text));
	}

	public void setReSendDelay(boolean enable) {
		WebUtil.loadOnThread(isFinishFlag, webWindowPage, WebUtil.getJS("setReSendDelay", enable));
	}
	/**
	 * The three strings travel as one array to the page's setCountdown function.
	 */
	public void setCountdown(String second, String unitText, String reSendText) {
		String[] data = new String[]{second, unitText, reSendText};
		WebUtil.loadOnThread(isFinishFlag, webWindowPage, WebUtil.getJS("setCountdown", data));
	}
	
	public void showForgetPage() {
		WebUtil.loadWeb(mActivity, webWindowPage, "/forgetPassword.html", new WebUtil.WebPageEvent(){

			@Override
			public void onPageFinished(WebView webView, String url) {
				isFinishFlag = true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				if(url.indexOf("kingsoft://") > -1) {
					webMethod.callMethod(url);
					return true;
				}
				return false;
			}
			
		});
	}
	
	public void showCaptchaPage() {
		// Cleared before the load so that setters see the new page as not ready until
		// onPageFinished runs.
		isFinishFlag = false;
		WebUtil.loadWeb(mActivity, webWindowPage, "/forgetPassword2.html", new WebUtil.WebPageEvent(){

			@Override
			public void onPageFinished(WebView webView, String url) {
				isFinishFlag = true;
				// The resend delay is switched on only after the flag is true, once the captcha
				// page has loaded.
				setReSendDelay(true);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				if(url.indexOf("kingsoft://") > -1) {
					webMethod.callMethod(url);
					return true;
				}
				return false;
			}
			
		});
	}
}
