/*
 * Controller for the page shown after login. call builds the view and model, installs the web
 * interface, and then has the model fill in the user info. URL calls from the page are sent to the
 * model (logout, bind account, reload) or to the header interface (close, back). A language change
 * is written to SdkPreference before the page is reloaded.
 */
package com.obdetix.ui.ctrl;

import android.app.Activity;
import android.os.Bundle;

import com.obdetix.log.KLog;
import com.obdetix.ui.Dispatcher;
import com.obdetix.ui.PopupActivity;
import com.obdetix.ui.model.XoyoLoginCompleteModel;
import com.obdetix.ui.view.XoyoLoginCompleteView;
import com.obdetix.utils.SdkPreference;
import com.obdetix.utils.WebUtil;

import java.util.HashMap;

/**
 * XoyoLoginCompleteCtrl
 */
public class XoyoLoginCompleteCtrl extends Dispatcher {
  private String TAG = XoyoLoginCompleteCtrl.class.getSimpleName();

  private XoyoLoginCompleteView mView;
  private XoyoLoginCompleteModel mModel;

  private PopupActivity.WebHeaderInterface mHeaderInterface;

  @Override
  public void call(Activity activity, Bundle mBundle) {
    KLog.debug(TAG, "call", "init view..");
    mView = new XoyoLoginCompleteView(activity);

    KLog.debug(TAG, "call", "init model..");
    mModel = new XoyoLoginCompleteModel(activity, mView);

    KLog.debug(TAG, "call", "init button listener..");
    setListener();

    KLog.debug(TAG, "call", "init user info..");
    // Runs after the listener is set, so the page can already call back while it shows the user
    // info.
    mModel.setUserInfo();
  }

  private void setListener() {
    mView.setWebMethod(new XoyoLoginCompleteWebInterface());
  }

  @Override
  public void setWebInterface(PopupActivity.WebHeaderInterface mHeaderInterface, String tag) {
    this.mHeaderInterface = mHeaderInterface;
  }


  public class XoyoLoginCompleteWebInterface {

    public XoyoLoginCompleteWebInterface() {
    }

    public void callMethod(String url) {
      String methodName = WebUtil.getMethodName(url);
      HashMap<String, String> params = WebUtil.getUrlParams(url);
      switch (methodName) {
        case "closesPage": //关闭页面
          mHeaderInterface.closesPage();
          return;
        case "logout": // 退出
          mModel.logout();
          return;
        case "setLanguage": //设置语言
          // The language is stored first so that the reload that follows can use the new setting.
          SdkPreference.setUserLanguage(params.get("language"));
          mModel.reload();
          return;
        case "bindAccountPage": // 绑定账号
          mModel.bindAccount();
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
