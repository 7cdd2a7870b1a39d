/*
 * Shows the account welcome page in the given Activity and exposes setters that push values into
 * it as script calls through WebUtil.loadOnThread, each given the current isFinishFlag. init
 * builds one WebPageEvent, kept in webEvent, that marks the page finished and routes custom-scheme
 * links to the callback from setWebMethod. init then calls showWelcomePage, which stores page type
 * 12 (PAGE_TYPE_WELCOME_PASSPORT) under "xoyoPageType" in ViewData, resets the flag, issues the
 * display setters and loads the page. loginPage instead stores page type 1, turns auto-login off,
 * opens the popup and finishes this Activity.
 */
package com.obdetix.ui.view;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.obdetix.KingSoftConfig;
import com.obdetix.log.KLog;
import com.obdetix.ui.BaseView;
import com.obdetix.ui.PopupActivity;
import com.obdetix.ui.ViewData;
import com.obdetix.ui.ViewType;
import com.obdetix.ui.ctrl.XoyoWelcomePageCtrl;
import com.obdetix.utils.SdkPreference;
import com.obdetix.utils.WebUtil;

/**
 * 通行证升级新UI[首页]<br/>
 * 选择账号||登录||高级账号||绑定手机号
 */
@SuppressWarnings("unused")
public class XoyoWelcomePageView extends BaseView {

	// 登录页面
	public static final int PAGE_TYPE_LOGIN = 1;
	// 注册页面
	public static final int PAGE_TYPE_REGISTER_PASSPORT = PAGE_TYPE_LOGIN + 1;
	// 注册页面
	public static final int PAGE_TYPE_REGISTER_PHONE = PAGE_TYPE_REGISTER_PASSPORT + 1;
	// 注册短信页面
	public static final int PAGE_TYPE_REGISTER_PHONE_CAPTCHA = PAGE_TYPE_REGISTER_PHONE + 1;
	// 忘记密码页面
	public static final int PAGE_TYPE_FORGET_PASSWORD = PAGE_TYPE_REGISTER_PHONE_CAPTCHA + 1;
	// 忘记密码短信验证
	public static final int PAGE_TYPE_FORGET_PASSWORD_CAPTCHA = PAGE_TYPE_FORGET_PASSWORD + 1;
	// 忘记密码邮箱验证
	public static final int PAGE_TYPE_FORGET_PASSWORD_EMAIL = PAGE_TYPE_FORGET_PASSWORD_CAPTCHA + 1;
	// 绑定首页
	public static final int PAGE_TYPE_CONNENT_HOME = PAGE_TYPE_FORGET_PASSWORD_EMAIL + 1;

	//绑定已有的高级账号
	public static final int PAGE_TYPE_CONNENT_ACCONT = PAGE_TYPE_CONNENT_HOME + 1;

	//绑定成功
	public static final int PAGE_TYPE_CONNENT_SUCCESS = PAGE_TYPE_CONNENT_ACCONT + 1;

	//绑定失败
	public static final int PAGE_TYPE_CONNENT_FAIL = PAGE_TYPE_CONNENT_SUCCESS + 1;

	// 新增选择账号登录页面
	public static final int PAGE_TYPE_WELCOME_PASSPORT = PAGE_TYPE_CONNENT_FAIL + 1;

	public static final String CLASS_NAME = XoyoWelcomePageView.class
			.getSimpleName();

	private Activity mActivity = null;
	private WebView webWindowPage;
	private XoyoWelcomePageCtrl.XoyoWelcomeWebInterface webMethod;
	/**
	 * This handler is built once in init and passed to loadWeb on every showWelcomePage call, so
	 * repeated calls share it.
	 */
	private WebUtil.WebPageEvent webEvent;
	private boolean isFinishFlag = false;
	// 是否已绑定
	private boolean isBind = false;

	// 第三方登录图标的网页标识
	private final String DISPLAY_FACEBOOK = "Thridfb";
	/**
	 * These hold the same keys that showWelcomePage passes to setDisplayThirdPary as string
	 * literals.
	 */
	private final String DISPLAY_TWITTWE = "Thridtw";
	private final String DISPLAY_GOOGLE = "Thridgoogle";
	private final String DISPLAY_MICROSOFT = "Thridms";

	public XoyoWelcomePageView(Activity mActivity) {
		// A null Activity only logs an error, so mActivity stays null and init, with its page
		// load, is skipped.
		if (mActivity == null) {
			KLog.error(CLASS_NAME, "InitView", "Cant find Activity", null);
			return;
		}

		this.mActivity = mActivity;
		init();
	}

	private void init() {
		setActivity(mActivity);
		mActivity.setContentView(getWebLayout());
		webWindowPage = getWebView();
		webEvent = new WebUtil.WebPageEvent() {
			@Override
			public void onPageFinished(WebView view, String url) {
				isFinishFlag = true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				// The marker is matched anywhere in the URL. webMethod must be set by setWebMethod
				// before the page follows such a link, as it is called without a check.
				if (url.indexOf("kingsoft://") > -1) {
					webMethod.callMethod(url);
					result = true;
				}
				return result;
			}
		};

		// 判断是否已经绑定
		if (ViewType.isBind() == ViewType.REGISTER_BING) {
			// This is the only place isBind is set. It records whether ViewType reported
			// REGISTER_BING when the view was created.
			isBind = true;
		}
		showWelcomePage();
	}

	// 登录验证页面
	public void loginPage() {
		// 注销是否免登陆
		ViewType.setAutoLogin(false);
		// Auto-login is turned off in both ViewType and SdkPreference before leaving this page.
		SdkPreference.setAutoLogin(false);
		// Page type 1 (PAGE_TYPE_LOGIN) is stored before PopupActivity.show runs, so it is already
		// in ViewData at that point.
		ViewData.setExtra("xoyoPageType", PAGE_TYPE_LOGIN);
		PopupActivity.show(5001, null);
		// This is guarded because the constructor leaves mActivity null when it is given a null
		// Activity.
		if (mActivity != null) {
			mActivity.finish();
		}
	}

	/**
	 * 注册本地web回调
	 *
	 * @param webMethod
	 */
	public void setWebMethod(XoyoWelcomePageCtrl.XoyoWelcomeWebInterface webMethod) {
		this.webMethod = webMethod;
	}

	/**
	 * 设置账号文本框
	 *
	 * @param mAccount
	 */
	public void setAccountInput(String mAccount) {
		WebUtil.loadOnThread(isFinishFlag, webWindowPage,
				WebUtil.getJS("setAccount", mAccount));
	}

	/**
	 * 设置密码文本框
	 *
	 * @param mPassword
	 */
	public void setPasswordInput(String mPassword) {
		WebUtil.loadOnThread(isFinishFlag, webWindowPage,
				WebUtil.getJS("setPwd", mPassword));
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
	 * 设置是否显示第三方图标
	 *
	 * @param key
	 * @param value
	 */
	public void setDisplayThirdPary(String key, String value) {
		// Key and value reach the script as two arguments in this order, for example {"Thridfb",
		// "true"}.
		String[] param = {key, value};
		WebUtil.loadOnThread(isFinishFlag, webWindowPage,
				WebUtil.getJS("setThirdParyDisplay", param));
	}

	/**
	 * 设置版本
	 */
	public void setVersion(String cver) {
		WebUtil.loadOnThread(isFinishFlag, webWindowPage,
				WebUtil.getJS("setVersion", cver));
	}

	/**
	 * 是否显示语言选择
	 *
	 * @param value
	 */
	public void setDisplayLanguageBar(boolean value) {
		WebUtil.loadOnThread(isFinishFlag, webWindowPage,
				WebUtil.getJS("setDisplayLanguageBar", value));
	}

	/**
	 * 是否显示手机号注册按键
	 *
	 * @param value
	 */
	public void setDisplayRegisterPhoneBtn(boolean value) {
		WebUtil.loadOnThread(isFinishFlag, webWindowPage,
				WebUtil.getJS("setDisplayRegisterPhoneBtn", value));
	}

	/**
	 * 设置发送成功的手机号码
	 *
	 * @param phoneNumber
	 */
	public void setSendSuccessPhone(String phoneNumber) {
		WebUtil.loadOnThread(isFinishFlag, webWindowPage,
				WebUtil.getJS("setPhoneNumber", phoneNumber));
	}

	/**
	 * 设置本地账号列表
	 *
	 * @param accountList
	 */
	public void setAccountList(String[] accountList) {
		WebUtil.loadOnThread(isFinishFlag, webWindowPage,
				WebUtil.getJS("setAccountList", accountList));
	}

	/**
	 * 设置重新发送倒计时
	 *
	 * @param second
	 * @param unitText
	 * @param reSendText
	 */
	public void setCountdown(String second, String unitText, String reSendText) {
		String[] data = {second, unitText, reSendText};
		WebUtil.loadOnThread(isFinishFlag, webWindowPage,
				WebUtil.getJS("setCountdown", data));
	}

	/**
	 * 显示欢迎页面
	 */
	public void showWelcomePage() {
		ViewData.setExtra("xoyoPageType", PAGE_TYPE_WELCOME_PASSPORT);
		// The flag is reset before the setters below and before loadWeb, so every setter in this
		// method passes false to loadOnThread.
		isFinishFlag = false;
		// Each boolean from KingSoftConfig becomes the text "true" or "false" through the + ""
		// concatenation.
		setDisplayThirdPary("Thridfb",
				KingSoftConfig.isDisplayFacebook() + "");
		setDisplayThirdPary("Thridtw",
				KingSoftConfig.isDisplayTwitter() + "");
		setDisplayThirdPary("Thridgoogle",
				KingSoftConfig.isDisplayGoogle() + "");
		setDisplayThirdPary("Thridms",
				KingSoftConfig.isDisplayMicrosoft() + "");
		setDisplayLanguageBar(KingSoftConfig.isDisplayLanguageBar());

		setVersion("3.0.5");

		// The stored passport is pushed into the account box only when TextUtils.isEmpty finds it
		// non-null and non-empty.
		if (!TextUtils.isEmpty(SdkPreference.getOnSuccessPassport())) {
			setAccountInput(SdkPreference.getOnSuccessPassport());
		}

		// This load uses the shared webEvent, whose onPageFinished sets isFinishFlag back to true.
		WebUtil.loadWeb(mActivity, webWindowPage, "/welcome.html",
				webEvent);

	}

}
