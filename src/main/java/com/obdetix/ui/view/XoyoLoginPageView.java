/*
 * Shows the login page in a WebView and loads it during construction. One WebPageEvent, built in
 * init, serves every load of login.html. Register and forget-password leave this screen: they open
 * popups 5005 and 5006 through PopupActivity.show and finish the current activity. Each page
 * change records a page type in ViewData under "xoyoPageType". Setters call named JavaScript
 * functions through WebUtil.loadOnThread together with isFinishFlag.
 */
package com.obdetix.ui.view;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.obdetix.log.KLog;
import com.obdetix.ui.BaseView;
import com.obdetix.ui.PopupActivity;
import com.obdetix.ui.ViewData;
import com.obdetix.ui.ViewType;
import com.obdetix.ui.ctrl.XoyoLoginPageCtrl;
import com.obdetix.utils.SdkPreference;
import com.obdetix.utils.WebUtil;

import java.io.Serializable;
import java.util.HashMap;

public class XoyoLoginPageView extends BaseView {
	
	/**
	 * Page-type ids for ViewData's "xoyoPageType"; within this class only 1, 2 and 5 are recorded.
	 */
	public static final int PAGE_TYPE_LOGIN = 1;
	public static final int PAGE_TYPE_REGISTER_PASSPORT = 2;
	public static final int PAGE_TYPE_REGISTER_PHONE = 3;
	public static final int PAGE_TYPE_REGISTER_PHONE_CAPTCHA = 4;
	public static final int PAGE_TYPE_FORGET_PASSWORD = 5;
	public static final int PAGE_TYPE_FORGET_PASSWORD_CAPTCHA = 6;
	public static final int PAGE_TYPE_FORGET_PASSWORD_EMAIL = 7;
	public static final int PAGE_TYPE_CONNENT_HOME = 8; 
	public static final int PAGE_TYPE_CONNENT_ACCONT = 9;
	public static final int PAGE_TYPE_CONNENT_SUCCESS = 10;
	public static final int PAGE_TYPE_CONNENT_FAIL = 11;
	
	public static final String CLASS_NAME = XoyoLoginPageView.class.getSimpleName();
	private Activity mActivity = null;
	private WebView webWindowPage;
	private XoyoLoginPageCtrl.XoyoLoginWebInterface webMethod;
	private  boolean isFinishFlag = false;
	private boolean isBind = false;
	private final String DISPLAY_FACEBOOK  = "Thridfb";
	private final String DISPLAY_TWITTWE  = "Thridtw";
	private final String DISPLAY_GOOGLE  = "Thridgoogle";
	private final String DISPLAY_MICROSOFT  = "Thridms";
	private WebUtil.WebPageEvent webEvent;
	
	public XoyoLoginPageView(Activity activity) {
		if(activity == null){ 
			KLog.error(CLASS_NAME, "InitView", "Cant find Activity", null); 
		} else {
			mActivity = activity;
			init();
		}
	}
	
	private void init() {
		setActivity(mActivity);
		mActivity.setContentView(getWebLayout());
		
		webWindowPage = getWebView();
		// The same event object is reused by each showLoginPage call, so the flag and routing
		// below apply to every reload.
		webEvent = new WebUtil.WebPageEvent(){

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
			
		};
		
		// Records the binding mode when ViewType reports REGISTER_BING.
		if(ViewType.isBind() == ViewType.REGISTER_BING) {
			isBind = true;
		} 
		
		showLoginPage();
	}
	
	
	public void setWebMethod(XoyoLoginPageCtrl.XoyoLoginWebInterface webMethod) {
		this.webMethod = webMethod;
	}

	public void setAccountInput(String mAccount) {
		WebUtil.loadOnThread(isFinishFlag, webWindowPage, WebUtil.getJS("setAccount", mAccount));
	}

	public void setPasswordInput(String mPassword) {
		WebUtil.loadOnThread(isFinishFlag, webWindowPage, WebUtil.getJS("setPwd", mPassword));
	}
	
	public void setReSendText(String text) {
		WebUtil.loadOnThread(isFinishFlag, webWindowPage, WebUtil.getJS("setReSendText", text));
	}

	/**
	 * Channel and text travel as one array to setThirdParyDisplay.
	 */
	public void setDisplayThirdPary(String channel, String text) {
		String[] params = new String[]{channel, text};
		WebUtil.loadOnThread(isFinishFlag, webWindowPage, WebUtil.getJS("setThirdParyDisplay", params));
	}
	
	public void setVersion(String cver) {
		WebUtil.loadOnThread(isFinishFlag, webWindowPage, WebUtil.getJS("setVersion", cver));
	}
	
	public void setDisplayLanguageBar(boolean enable) {
		WebUtil.loadOnThread(isFinishFlag, webWindowPage, WebUtil.getJS("setDisplayLanguageBar", enable));
	}
	
	public void setDisplayRegisterPhoneBtn(boolean flag){
		WebUtil.loadOnThread(isFinishFlag, webWindowPage, WebUtil.getJS("setDisplayRegisterPhoneBtn", flag));
	}
	
	public void setSendSuccessPhone(String phoneNumber){
		WebUtil.loadOnThread(isFinishFlag, webWindowPage, WebUtil.getJS("setPhoneNumber", phoneNumber));
	}
	
	/**
	 * The whole array goes to the page's setAccountList function in a single call.
	 */
	public void setAccountList(String[] accountList){
		WebUtil.loadOnThread(isFinishFlag, webWindowPage, WebUtil.getJS("setAccountList", accountList));
	}
	
	public void setCountdown(String second, String unitText, String reSendText) {
		String[] data = new String[]{second, unitText, reSendText};
		WebUtil.loadOnThread(isFinishFlag, webWindowPage, WebUtil.getJS("setCountdown", data));
	}
	
	public void showLoginPage() {
		ViewData.setExtra("xoyoPageType", PAGE_TYPE_LOGIN);
		// The flag is cleared before setVersion and setAccountInput, so those calls reach
		// WebUtil.loadOnThread in the not-loaded state.
		isFinishFlag = false;
        // The version string is fixed here rather than read from settings.
        setVersion("3.0.5");
        // Prefills the account with the last successful passport, but only when one is stored.
        if(!TextUtils.isEmpty(SdkPreference.getOnSuccessPassport())){
            setAccountInput(SdkPreference.getOnSuccessPassport());
		}
		
		WebUtil.loadWeb(mActivity, webWindowPage, "/login.html", webEvent);
	}
	
	public void showRegisterPage() {
		ViewData.setExtra("xoyoPageType", PAGE_TYPE_REGISTER_PASSPORT);
		isFinishFlag = false;
		// Popup 5005 is opened with no extra data before this activity is finished.
		PopupActivity.show(5005, null);
		if(!mActivity.isFinishing()) {
			mActivity.finish();
		}
	}
	
	public void showForgetPage(String account) {
		ViewData.setExtra("xoyoPageType", PAGE_TYPE_FORGET_PASSWORD);
		isFinishFlag = false;
		// The account typed on the login page is handed to popup 5006 under the key "passportId".
		HashMap<String, Serializable> data = new HashMap<String, Serializable>();
		data.put("passportId", account);
		PopupActivity.show(5006, data);
		if(!mActivity.isFinishing()) {
			mActivity.finish();
		}
	}
}
