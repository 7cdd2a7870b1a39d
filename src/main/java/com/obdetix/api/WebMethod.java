/*
 * Holds only public static final String constants and no methods, so it keeps no state and needs
 * no call order. The values fall into groups by prefix: WEB_INTERFACE_* names, JS_METHOD_* names,
 * a few WEB_GLOBAL_INTERFACE_* and WEB_HEADER_INTERFACE_* names, and one scheme-style header.
 * Several constants share one value, so code that matches a received name by value cannot tell
 * those constants apart.
 */
package com.obdetix.api;

/**
 * Each field is a static final String literal, so each is a compile-time constant that Java copies
 * into any class reading it; after a value changes, every class using it must be recompiled or it
 * keeps the old text.
 */
public class WebMethod {
	
	/**
	 * Ends in "://", unlike every other value here, which are bare names with no separator.
	 */
	public final static String WEB_INTERFACE_HEADER = "kingsoft://";     					//WebInterface HEADER
  
    public final static String WEB_INTERFACE_FORGET_PWD = "forgetPwd";  					//忘记密码
    
    public final static String WEB_INTERFACE_BACK_PAYMENT_PAGE = "backPaymentPage";  //返回充值页面
    
    public final static String WEB_INTERFACE_BIND_ACCOUNT = "bindAccount"; 			//绑定账号
    
    /**
     * Same value "registerEmail" as WEB_INTERFACE_REGISTER_EMAIL below; because the two are equal
     * constants, one String switch cannot list both as case labels.
     */
    public final static String WEB_INTERFACE_XOY_REGISTER_EMAIL="registerEmail";		//注册邮箱
    
    /**
     * Holds "forgetPwdPage", a different string from WEB_INTERFACE_FORGET_PWD's "forgetPwd", even
     * though both carry the same trailing comment.
     */
    public final static String WEB_INTERFACE_FORGET_PWD_PAGE = "forgetPwdPage";		//忘记密码
    
    public final static String WEB_INTERFACE_CONNENT_PASSPORT_PAGE = "connentPassportPage";		//邮箱绑定页面
    
	public final static String WEB_INTERFACE_CONNENT_PHONE = "connentPhone";				//联系Phone绑定
    public final static String WEB_INTERFACE_CONNENT_PHONE_PAGE = "connentPhonePage";  			//Phone绑定页面
    
    public final static String WEB_INTERFACE_REGISTER_EMAIL = "registerEmail";  			//注册邮箱
    public final static String WEB_INTERFACE_REGISTER_PASSPORT = "registerPassport";		 //注册Passport
    /**
     * Shares the trailing comment of the line above but holds a different value,
     * "registerPassportPage".
     */
    public final static String WEB_INTERFACE_REGISTER_PASSPORT_PAGE= "registerPassportPage";		 //注册Passport
    
    public final static String WEB_INTERFACE_REGISTER_PHONE_PAGE = "registerPhonePage";  	//注册Phone页面
    public final static String WEB_INTERFACE_REGISTER_PHONE = "registerPhone";  			//注册Phone
    public final static String WEB_INTERFACE_BIND_REGISTER_PAGE = "bindRegisterPage";  			
    public final static String WEB_INTERFACE_BIND_ACCOUNT_PAGE = "bindAccountPage";  			//绑定账号页面
    /**
     * Holds "bindAccountPage", the same value as WEB_INTERFACE_BIND_ACCOUNT_PAGE, not
     * "bindAccount".
     */
    public final static String WEB_INTERFACE_BINDING_ACCOUNT = "bindAccountPage";
    
    public final static String WEB_INTERFACE_CALL_PHONE = "callPhone";  					//打电话
    
    public final static String WEB_INTERFACE_WELCOME = "welcome";  						//欢迎页面
    public final static String WEB_INTERFACE_LOGIN = "login";  							//个人中心
    /**
     * Equal to WEB_INTERFACE_LOGIN, so a received "login" matches both names.
     */
    public final static String WEB_INTERFACE_BINDING = "login";
    public final static String WEB_INTERFACE_RESET_PWD = "resetPwd";  					//修改密码页面
    public final static String WEB_INTERFACE_RESEND_MSG = "reSendMsg";  					//重发验证码
    public final static String WEB_INTERFACE_LOGOUT = "logout";  							//退出金山通行证
    
    public final static String WEB_INTERFACE_LOGIN_AFTER_VERIFY = "loginAfterVerify";		//验证后登录游戏
    
    /**
     * "onConfirm" is also the value of WEB_INTERFACE_DIALOG_CONFIRM below.
     */
    public final static String WEB_INTERFACE_CONFIRM_BINDING = "onConfirm";  					//点击绑定对话框确定按钮 
    public final static String WEB_INTERFACE_CANCEL_BINDING = "onCancel";  					//点击绑定对话框取消按钮
    /**
     * Holds "onCancel", the same value as WEB_INTERFACE_CANCEL_BINDING and
     * WEB_INTERFACE_DIALOG_CANCEL, so three constants share one value.
     */
    public final static String WEB_INTERFACE_QUICKLOGIN_BINDING = "onCancel";
    public final static String WEB_INTERFACE_OPEN_LINK = "openLink";  					//点击外部链接
      
    public final static String WEB_INTERFACE_AGREEMENT_LINK = "AgreementLink";
    public final static String WEB_INTERFACE_DIALOG_CONFIRM = "onConfirm";
    public final static String WEB_INTERFACE_DIALOG_CONFIRM_CAPTCHA = "onConfirmCaptcha";
    public final static String WEB_INTERFACE_DIALOG_CANCEL = "onCancel";
    public final static String WEB_INTERFACE_QUICK_LOGIN = "quickLogin"; 	 				//登录游戏页面
    public final static String WEB_INTERFACE_SEND_MSG = "sendMsg";  						//重新发送验证 
    public final static String WEB_INTERFACE_SENDEMAILMSG = "sendEmailMsg";
    /**
     * Like "AgreementLink", "MPay" and the MPay page values, this one starts with a capital
     * letter; Java String comparison is case-sensitive, so the exact case must be kept.
     */
    public final static String WEB_INTERFACE_OAUTH_LOGIN = "OAuth";  									//OAuth
    public final static String WEB_INTERFACE_SEND_VERIFY_EMAIL = "sendVerifyEmail";
    public final static String WEB_INTERFACE_CLICK_ACCOUNT_LIST = "clickAccountList";
    public final static String WEB_INTERFACE_DEL_ACCOUNT_LIST = "delAccountList";
    
    /**
     * The MPay values further down extend this one's text with "InputPage", "ConfirmPage" and
     * "Retry".
     */
    public final static String WEB_INTERFACE_MPAY = "MPay";
    public final static String WEB_INTERFACE_SET_REGISTERTEXT="setRegisterText";
	public final static String WEB_INTERFACE_SET_LANGUAGE="setLanguage";
	public final static String WEB_INTERFACE_UNLOCK_TIMER="unlockTimer";
    public final static String WEB_INTERFACE_MPAY_INPUT_PAGE = "MPayInputPage";
    public final static String WEB_INTERFACE_MPAY_CONFIRM_PAGE = "MPayConfirmPage";
    public final static String WEB_INTERFACE_MPAY_RETRY = "MPayRetry";              //重新验证

    /**
     * Every JS_METHOD_* value, including setTpToken further down, begins with "set";
     * WEB_INTERFACE_SET_REGISTERTEXT and WEB_INTERFACE_SET_LANGUAGE above do too, so the value's
     * prefix alone does not show which group a name belongs to.
     */
    public final static String JS_METHOD_SET_VERSION = "setVersion";   					//设置当前版本
    public final static String JS_METHOD_SET_TIMER_MSG = "setTimerMsg";      			//设定 倒计时文字添加至网页指定位置
    public final static String JS_METHOD_SET_MSG_CONTEXT = "setMsgContext";      			//设定 html中"消息"div位置文字
    public final static String JS_METHOD_SET_MSG_TITLE = "setMsgTitle";      			//设定 html中"消息标题"div文字
    public final static String JS_METHOD_SET_SUBMIT_TEXT = "setSubmitText";      			//设定 确定按钮上文字
    /**
     * The value reads "Forgot" while the constant name reads FORGET; only the value is what gets
     * sent or matched.
     */
    public final static String JS_METHOD_SET_FORGETTEXT = "setForgotText";					//  设置忘记密码按钮文字
    public final static String JS_METHOD_SET_HINTSTEXT = "setHintsText";					//  设置输入框所用文字 间隔用@分开 分别为 用户名输入框
    public final static String JS_METHOD_SET_ON_LOCK_PHONE_NUMBER = "setOnLockPhoneNumber";
    public final static String JS_METHOD_SET_RESULTNUMBER_TEXT = "setResultNumberText";
    public final static String JS_METHOD_SET_RESEND_TEXT = "setReSendText";					//  设置倒计时结束改变的文字
    public final static String JS_METHOD_SET_DISPLAY_REGISTER_PHONE_BTN = "setDisplayRegisterPhoneBtn";
    public final static String JS_METHOD_SET_RESEND_DELAY = "setReSendDelay";				//  设置重发倒计时延迟时间
    public final static String JS_METHOD_SET_ACCOUNT = "setAccount";						//  设置自动填充到用户名输入框中用户名
    public final static String JS_METHOD_SET_ACCOUNT_LIST = "setAccountList";				//  设置用户登录多个账号 显示在账号选择栏
    public final static String JS_METHOD_SET_PASSWORD = "setPwd";							//  设置自动填充到密码输入框中用户密码
    public final static String JS_METHOD_SET_COUNTY_INDEX = "setCountyIndex";				//  设置国栏选中项（用国家列表中的索引）例：6(中国)
    public final static String JS_METHOD_SET_CONNENT_PHONE_TEXT = "setConnentPhoneText";
    public final static String JS_METHOD_SET_COUNTDOWN = "setCountdown";
    public final static String JS_METHOD_SET_DISPLAY_QUICK_LOGIN = "setDisplayQuickLogin";
    public final static String JS_METHOD_SET_DISPLAY_AGREEMENT = "setDisplayAgreement";
    public final static String JS_METHOD_SET_DISPLAY_LANGUAGE_BAR = "setDisplayLanguageBar";
    public final static String JS_METHOD_SET_BOTTOM_AD_URL = "setBottomAdUrl"; 			//  底部广告链接
  
    public final static String JS_METHOD_SET_TELCO = "setTelco";							//  设置 运营商
    public final static String JS_METHOD_SET_DOLLAR = "setDollar";							//  设置 价格
    public final static String JS_METHOD_SET_TELCO_DOLLAR = "setTelcoDollar";				//  设置 运营商
    public final static String JS_METHOD_SET_PRODUCT_INFO = "setProductInfo"; 				//  产品信息
    public final static String JS_METHOD_SET_IN_SDK_TAG = "setInSDKTag"; 						//  SDK加载网页标识
    public final static String JS_METHOD_SET_MARGIN = "setMargin";							//  设置 距离顶部弹出界面
    public final static String JS_METHOD_SET_CAPTCHA_IMG = "setCaptchaImg";					//  设置 验证码图片验证码图片
    public final static String JS_METHOD_SET_CONFIRM_BTN_TEXT = "setConfirmBtnText";
    public final static String JS_METHOD_SET_CANCEL_BTN_TEXT = "setCancelBtnText";
    public final static String JS_METHOD_SET_PHONE_NUMBER = "setPhoneNumber";
	public final static String JS_METHOD_SET_DISPLAY_SUBMIT = "setDisplaySubmit";
    public final static String JS_METHOD_SET_DISPLAY_CONNENT_PASSPORT = "setDisplayConnentPassport"; //邮箱绑定
	public final static String JS_METHOD_SET_DISPLAY_CONNENT_PHONE = "setDisplayConnentPhone"; //Phone绑定按钮  
    /**
     * The value puts Display last, "setThirdParyDisplay", unlike the setDisplay* values around it,
     * and keeps the spelling "Pary".
     */
    public final static String JS_METHOD_SET_DISPLAY_THIRD_PARY = "setThirdParyDisplay";        //第三方登陆
    
    /**
     * Each setDisplay*pay value here has a lowercase counterpart among the WEB_INTERFACE_* values
     * below, for example setDisplayAlipay and "alipay".
     */
    public final static String JS_METHOD_SET_DISPLAY_ALIPAY = "setDisplayAlipay"; 
    public final static String JS_METHOD_SET_DISPLAY_BANKPAY = "setDisplayBankpay";
    public final static String JS_METHOD_SET_DISPLAY_JDPAY = "setDisplayJdpay";
    public final static String JS_METHOD_SET_DISPLAY_WXPAY = "setDisplayWxpay";
    public final static String JS_METHOD_SET_DISPLAY_MOBILEPAY = "setDisplayMobilepay";
    
    public final static String WEB_GLOBAL_INTERFACE_RELOAD = "reload";                  // reload页面
    public final static String WEB_HEADER_INTERFACE_CLOSES = "closesPage";
    public final static String WEB_HEADER_INTERFACE_BACK = "backPage";                  
    public final static String WEB_GLOBAL_INTERFACE_IS_IN_SDK = "isInSDK";              // 判断是否当前SDK加载网页 

    public final static String WEB_INTERFACE_ALIPAY = "alipay";
	public final static String WEB_INTERFACE_BANKPAY = "bankpay";
	public final static String WEB_INTERFACE_JDPAY = "jdpay";
	public final static String WEB_INTERFACE_WXPAY = "wxpay";
    public final static String WEB_INTERFACE_MOBILEPAY = "mobilepay";

    /**
     * Differs from WEB_INTERFACE_GET_TP_TOKEN's value below only in its first letter.
     */
    public final static String JS_METHOD_SET_TP_TOKEN = "setTpToken";
 
    public final static String WEB_INTERFACE_GET_TP_TOKEN = "getTpToken";  
}
