/*
 * Controller for the login page. call builds the view and model, installs the web interface,
 * records whether the shared ViewType bind state is the register-bind code, and starts the model's
 * passport login check only when the page-type extra says this is the login page. URL calls are
 * sent to the model, the view or the header interface. onPause closes the model's dialog and any
 * open captcha dialog.
 */
package com.obdetix.ui.ctrl;

import android.app.Activity;
import android.os.Bundle;

import com.obdetix.api.HttpMethod;
import com.obdetix.log.KLog;
import com.obdetix.ui.Dispatcher;
import com.obdetix.ui.PopupActivity;
import com.obdetix.ui.ViewData;
import com.obdetix.ui.ViewType;
import com.obdetix.ui.model.XoyoLoginPageModel;
import com.obdetix.ui.view.XoyoLoginPageView;
import com.obdetix.utils.DialogUtil;
import com.obdetix.utils.SdkPreference;
import com.obdetix.utils.WebUtil;

import java.util.HashMap;

/**
 * XoyoLoginPageCtrl
 */
public class XoyoLoginPageCtrl extends Dispatcher {
  private String TAG = XoyoLoginPageCtrl.class.getSimpleName();

  private XoyoLoginPageView mView;
  private XoyoLoginPageModel mModel;

  private PopupActivity.WebHeaderInterface mHeaderInterface;
  /**
   * Set once in call from the shared ViewType state; false unless that state equals REGISTER_BING.
   */
  private boolean isBind = false;

  @Override
  public void call(Activity activity, Bundle mBundle) {
    KLog.debug(TAG, "call", "init view..");
    mView = new XoyoLoginPageView(activity);

    KLog.debug(TAG, "call", "init model..");
    mModel = new XoyoLoginPageModel(activity, mView);

    KLog.debug(TAG, "call", "init button listener..");
    setListener();

    // ViewType.isBind() returns an int code, so true here needs exactly 1003.
    if(ViewType.isBind() == ViewType.REGISTER_BING){
      isBind = true;
    }

    // ViewData.getExtraParseInt reads the value stored under the xoyoPageType key; any other page
    // type skips the check.
    if(ViewData.getExtraParseInt(ViewType.XOYO_PAGE_TYPE) == XoyoLoginPageView.PAGE_TYPE_LOGIN){
      mModel.checkPassportLogin();
    }
  }

  private void setListener() {
    mView.setWebMethod(new XoyoLoginWebInterface());
  }

  @Override
  public void onPause() {
    // Closes the model's dialog before the captcha dialog is handled below.
    mModel.stopDialog();

    // The captcha dialog is a static field shared through DialogUtil, so any open captcha dialog
    // is closed, including one opened for another page; the captcha source is then set for login.
    if(DialogUtil.captchaDialog != null) {
      DialogUtil.captchaDialog.dismiss();
      HttpMethod.setSourceCapChe_Login();
    }
  }

  @Override
  public void setWebInterface(PopupActivity.WebHeaderInterface mHeaderInterface, String tag) {
    this.mHeaderInterface = mHeaderInterface;
  }

  /**
   * Web interface of the login page
   */
  public class XoyoLoginWebInterface {
    public XoyoLoginWebInterface() {
    }

    public void callMethod(String url) {
      String methodName = WebUtil.getMethodName(url);
      HashMap<String, String> params = WebUtil.getUrlParams(url);
      switch (methodName) {
        case "closesPage": //关闭页面
          mHeaderInterface.closesPage();
          return;
        case "unlockTimer": //计时器
          mModel.unlockTimer();
          return;
        case "clickAccountList": //最近登录
          // clickAccountList, forgetPwdPage, login and registerPassportPage each clear the stored
          // third-party type before acting; OAuth and the remaining cases leave it as it is.
          SdkPreference.setThirdType("");
          mModel.clickAccountList(params.get("account"));
          return;
        case "forgetPwdPage": //忘记密码
          SdkPreference.setThirdType("");
          mView.showForgetPage(params.get("account"));
          return;
        case "OAuth": // 第三方oauth
          mModel.OAuthLogin(params.get("channelName"));
          return;
        case "login": //登录
          SdkPreference.setThirdType("");
          mModel.doLogin(params.get("account"), params.get("pwd"));
          return;
        case "setLanguage": //设置语言
          // The language is stored before the reload so that the reload can use it.
          SdkPreference.setUserLanguage(params.get("language"));
          mModel.reload();
          return;
        case "delAccountList": // 删除最近登录账号
          mModel.delAccountList(params.get("account"));
          return;
        case "registerPassportPage": // 注册账号
          SdkPreference.setThirdType("");
          mView.showRegisterPage();
          return;
        case "backPage": //返回
          mHeaderInterface.backPage();
          return;
        default:
          break;
      }

      // Reached only when the method name matches no case.
      KLog.error("WebInterface", "callMethod", "can not find " + url, null);
    }
  }
}
