/*
 * Holds UI state shared across the SDK's windows as static fields, together with integer codes for
 * view, window-action and window-type values. All state is process-wide and unsynchronized, so
 * whatever one controller sets is what every other reader sees until it is set again. For example,
 * XoyoLoginPageCtrl compares isBind() with REGISTER_BING, and XoyoForgetPasswordCtrl turns
 * auto-login off through setAutoLogin(false). Each accessor reads or writes its field directly,
 * with no checking.
 */
package com.obdetix.ui;

public class ViewType {

	public static final String TAG = ViewType.class.getSimpleName();
	/**
	 * Starting value of actionType, viewType and windowType.
	 */
	public static final int DEFAULT = 0;

	public static final int LOGING = 1;
	public static final int QUICK_LOGING_SUCCESS = 3;

	public static final int PHONE_CAPTCHA = 4;

	// Window Action
	public static final int EMAIL_CAPTCHA = 4;
	/**
	 * Codes at 1000 and above are separate from the 100, 300 and 400 window-type ranges below.
	 */
	public static final int REGISTER_EMAIL = 2001;
	public static final int LEFT_IN = 1001;
	public static final int RIGHT_IN = 1002;
	public static final int REGISTER_BING = 1003;
	public static final int MODIFY_BIND = 1004;
	public static final int CHOICE_BIND = 1005;
	public static final int CHOICE_BINDING_TOAST = 1007;
	// Window TYPE
	public static final int WINDOW_TYPE_DEFAULT = 100;
	public static final int WINDOW_TYPE_LOGIN = 101;
	public static final int WINDOW_TYPE_REGISTER = 102;
	public static final int WINDOW_TYPE_FORGET_PASSWORD = 103;
	public static final int WINDOW_TYPE_PAY = 104;
	public static final int WINDOW_TYPE_BINDING = 105;
	public static final int WINDOW_TYPE_USER_INFO = 106;

	/**
	 * This window type uses 1006, which falls among the 1000-range action codes, so it does not
	 * follow the 100-range numbering of the other window types.
	 */
	public static final int WINDOW_TYPE_CHOICE_BINDING = 1006;
	public static final int WINWOD_TYPE_BINDING_TOAST = 107; // 开发者选择绑定

	// Xoyo Window TYPE
	public static final int WINDOW_TYPE_XOY_WELCOM = 300;
	public static final int WINDOW_TYPE_XOY_LOGIN = 301;
	public static final int WINDOW_TYPE_XOY_BINDING = 303;
	public static final int WINDOW_TYPE_XOY_USER_INFO = 302;
	public static final int WINDOW_TYPE_XOY_FORGETPWD = 304;
	public static final int WINDOW_TYPE_XOY_BINDING_ACCOUNT = 305;

	public static final int WINDOW_TYPE_XOY_TWITTER_LOGIN = 401;
	public static final int WINDOW_TYPE_XOY_GOOGLE_LOGIN = 402;
	public static final int WINDOW_TYPE_XOY_FACEBOOK_LOGIN = 403;

	public static final int WINDOW_TYPE_XOY_LOGIN_COMPLETE = 404;

	/**
	 * String keys, not codes; XOYO_PAGE_TYPE is the key XoyoLoginPageCtrl passes to
	 * ViewData.getExtraParseInt to read the page type.
	 */
	public static final String IS_OPENED_AD = "isOpenedAd";
	public static final String XOYO_PAGE_TYPE = "xoyoPageType";

	/**
	 * Each of these starts at DEFAULT (0) and changes only through its setter.
	 */
	private static int actionType = DEFAULT;
	private static int viewType = DEFAULT;
	private static int windowType = DEFAULT;

	/**
	 * Stored as an int, not a boolean; XoyoLoginPageCtrl treats the value REGISTER_BING (1003) as
	 * the bind case.
	 */
	private static int isBind  = 0;
	
	private static boolean isAutoLogin = false;
	
	private static boolean isFirstOnLogin = false;

	private static boolean isOnSkip = false;
	
	/**
	 * Starts at 0 and changes only through setBackPage.
	 */
	private static int backPage = 0;
	
	public static boolean isFirstOnLogin() {
		return isFirstOnLogin;
	}

	public static void setFirstOnLogin(boolean isFirstOnLogin) {
		ViewType.isFirstOnLogin = isFirstOnLogin;
	}

	public static boolean isAutoLogin() {
		return isAutoLogin;
	}

	public static void setAutoLogin(boolean isAutoLogin) {
		ViewType.isAutoLogin = isAutoLogin;
	}

	/**
	 * Returns the stored int code rather than a boolean, despite the is-prefix.
	 */
	public static int isBind() {
		return isBind;
	}

	public static void setBind(int isBind) {
		ViewType.isBind = isBind;
	}

	public static int getBackPage() {
		return backPage;
	}

	public static void setBackPage(int backPage) {
		ViewType.backPage = backPage;
	}

	public static int getViewType() {
		return viewType;
	}

	public static void setViewType(int viewType) {
		ViewType.viewType = viewType;
	}

	public static int getActionType() {
		return actionType;
	}

	public static void setActionType(int actionType) {
		ViewType.actionType = actionType;
	}

	public static int getWindowType() {
		return windowType;
	}

	public static void setWindowType(int windowType) {
		ViewType.windowType = windowType;
	}

	public static boolean isOnSkip() {
		return isOnSkip;
	}

	public static void setOnSkip(boolean isOnSkip) {
		ViewType.isOnSkip = isOnSkip;
	}

}
