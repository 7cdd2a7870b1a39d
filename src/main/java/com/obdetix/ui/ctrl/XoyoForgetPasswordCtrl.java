/*
 * Controller for the forget-password page. call builds the view and model, installs the web
 * interface, shows the forget page, turns off auto-login in the shared ViewType state, and fills
 * in the account field when the bundle carries a passportId. Page calls arrive as URLs: callMethod
 * takes the method name and the query parameters from the URL and sends them to the model (send
 * code, reset, resend, timer, phone) or to the header interface (close, back).
 */
package com.obdetix.ui.ctrl;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.obdetix.log.KLog;
import com.obdetix.ui.Dispatcher;
import com.obdetix.ui.PopupActivity;
import com.obdetix.ui.ViewType;
import com.obdetix.ui.model.XoyoForgetPasswordModel;
import com.obdetix.ui.view.XoyoForgetPasswordView;
import com.obdetix.utils.WebUtil;

import java.util.HashMap;

/**
 * XoyoForgetPasswordCtrl
 */
public class XoyoForgetPasswordCtrl extends Dispatcher{
  private String TAG = XoyoForgetPasswordCtrl.class.getSimpleName();

  private XoyoForgetPasswordView mView;

  private XoyoForgetPasswordModel mModel;

  private PopupActivity.WebHeaderInterface mHeaderInterface;

  @Override
  public void call(Activity activity, Bundle mBundle) {
    KLog.debug(TAG, "call", "init view..");
    mView = new XoyoForgetPasswordView(activity);

    KLog.debug(TAG, "call", "init model..");
    mModel = new XoyoForgetPasswordModel(activity, mView);

    KLog.debug(TAG, "call", "init button listener..");
    setListener();

    KLog.debug(TAG, "call", "check SMS send status..");

    // The page is shown only after the web interface is in place, so the first page calls already
    // have a handler.
    mView.showForgetPage();

    // Changes the process-wide flag, so later screens also see auto-login as off.
    ViewType.setAutoLogin(false);

    // mBundle must be non-null here; TextUtils.isEmpty is true for null and for "", so the account
    // field is filled only when the id has text.
    if(! TextUtils.isEmpty(mBundle.getString("passportId"))){
      mView.setAccountInput(mBundle.getString("passportId"));
    }
  }

  private void setListener() {
    mView.setWebMethod(new XoyoForgetPwdWebInterface());
  }

  @Override
  public void setWebInterface(PopupActivity.WebHeaderInterface mHeaderInterface, String tag) {
    this.mHeaderInterface = mHeaderInterface;
  }

  /**
   * Web interface of the forget-password page
   */
  public class XoyoForgetPwdWebInterface {

    public XoyoForgetPwdWebInterface() {
    }

    public void callMethod(String url) {
      String methodName = WebUtil.getMethodName(url);
      // A missing key makes get return null, and that null goes to the model unchanged.
      HashMap<String, String> params = WebUtil.getUrlParams(url);
      switch (methodName) {
        case "closesPage": //关闭页面
          mHeaderInterface.closesPage();
          return;
        case "callPhone": // 拨打客服电话
          mModel.callPhone();
          return;
        case "unlockTimer":
          mModel.unlockTimer();
          return;
        case "reSendMsg":
          mModel.sendMsg();
          return;
        case "resetPwd": // 重置密码
          // Both values come from the same URL, for example captcha=1234 and pwd=abc give
          // resetPwd("1234", "abc").
          mModel.resetPwd(params.get("captcha"), params.get("pwd"));
          return;
        case "forgetPwd": // 发送验证码
          mModel.forgetPwd(params.get("account"));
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
