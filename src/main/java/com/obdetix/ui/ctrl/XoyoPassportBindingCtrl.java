/*
 * Controller for the passport-binding page. call builds the view and model and installs a web
 * interface. That interface can be reached in two ways: through callMethod with a URL, or through
 * the @JavascriptInterface methods that page script can call by name. For login, forget-password
 * and register-phone, both ways end in the same model methods. onPause closes any open captcha
 * dialog and sets the captcha source for binding.
 */
package com.obdetix.ui.ctrl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.obdetix.api.HttpMethod;
import com.obdetix.log.KLog;
import com.obdetix.ui.Dispatcher;
import com.obdetix.ui.PopupActivity;
import com.obdetix.ui.model.XoyoPassportBindingModel;
import com.obdetix.ui.view.XoyoPassportBindingView;
import com.obdetix.utils.DialogUtil;
import com.obdetix.utils.WebUtil;

import java.util.HashMap;

/**
 * XoyoPassportBindingCtrl
 */
public class XoyoPassportBindingCtrl extends Dispatcher {
  private String TAG = XoyoPassportBindingCtrl.class.getSimpleName();

  private XoyoPassportBindingView mView;
  private XoyoPassportBindingModel mModel;

  private PopupActivity.WebHeaderInterface mHeaderInterface;

  @Override
  @SuppressLint("NewApi")
  public void call(Activity activity, Bundle mBundle) {
    KLog.debug(TAG, "call", "init view..");
    mView = new XoyoPassportBindingView(activity);

    KLog.debug(TAG, "call", "init model..");
    mModel = new XoyoPassportBindingModel(activity, mView);

    KLog.debug(TAG, "call", "init button listener..");
    setListener();
  }

  private void setListener() {
    mView.setWebMethod(new XoyoBindingWebInterface());
  }

  @Override
  public void setWebInterface(PopupActivity.WebHeaderInterface mHeaderInterface, String tag) {
    this.mHeaderInterface = mHeaderInterface;
  }

  @Override
  public void onPause() {
    // The dialog is the static one in DialogUtil, shared with the login page; here the source is
    // set for binding instead.
    if(DialogUtil.captchaDialog != null){
      DialogUtil.captchaDialog.dismiss();
      HttpMethod.setSourceCapChe_Bind();
    }
  }

  public class XoyoBindingWebInterface {

    public XoyoBindingWebInterface() {
    }

    public void callMethod(String url) {
      String methodName = WebUtil.getMethodName(url);
      HashMap<String, String> params = WebUtil.getUrlParams(url);
      switch (methodName) {
        case "closesPage": //关闭页面
          mHeaderInterface.closesPage();
          return;
        case "forgetPwdPage": // 重置密码
          mModel.resetPassWord(params.get("account"));
          return;
        // On this page "login" does not log in; it binds the account and password through the
        // model.
        case "login": // 绑定
          mModel.doBinding(params.get("account"), params.get("pwd"));
          return;
        case "registerPhonePage": // 注册手机
          mModel.registerPhone();
          return;
        case "backPage": //返回
          mHeaderInterface.backPage();
          return;
        default:
          break;
      }

      KLog.error("WebInterface", "callMethod", "can not find " + url, null);
    }

    /**
     * A WebView runs these annotated methods on its own background thread, not on the UI thread,
     * so anything the model does here runs on that thread.
     */
    @JavascriptInterface
    public void login(String account, String pwd){
      mModel.doBinding(account, pwd);
    }

    @JavascriptInterface
    public void registerPhonePage(){
      mModel.registerPhone();
    }

    /**
     * Same as the forgetPwdPage URL case, except the account comes in as an argument rather than
     * from query parameters.
     */
    @JavascriptInterface
    public void forgetPwdPage(String account){
      mModel.resetPassWord(account);
    }
  }
}
