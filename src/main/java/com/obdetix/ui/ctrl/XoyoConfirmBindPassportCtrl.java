/*
 * Controller for the confirm-binding page. call builds the view and then the model, which receives
 * that view, and then installs a web interface that the page reaches with a URL. The method name
 * taken from that URL goes either to the header interface (close, back) or to the model (confirm).
 * setWebInterface must have stored the header interface before any close or back call arrives; if
 * it has not, mHeaderInterface is still null and those calls throw.
 */
package com.obdetix.ui.ctrl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.obdetix.log.KLog;
import com.obdetix.ui.Dispatcher;
import com.obdetix.ui.PopupActivity;
import com.obdetix.ui.model.XoyoConfirmBindPassportModel;
import com.obdetix.ui.view.XoyoConfirmBindPassportView;
import com.obdetix.utils.WebUtil;

/**
 * XoyoConfirmBindPassportCtrl
 */
public class XoyoConfirmBindPassportCtrl extends Dispatcher {
  private String TAG = XoyoConfirmBindPassportCtrl.class.getSimpleName();


  private XoyoConfirmBindPassportView mView;

  private XoyoConfirmBindPassportModel mModel;

  private PopupActivity.WebHeaderInterface mHeaderInterface;

  @Override
  @SuppressLint("NewApi")
  public void call(Activity activity, Bundle mBundle) {
    KLog.debug(TAG, "call", "init view..");
    mView = new XoyoConfirmBindPassportView(activity);

    KLog.debug(TAG, "call", "init model..");
    // The model is given the view just built, so the view must exist before this line.
    mModel = new XoyoConfirmBindPassportModel(activity, mView);

    KLog.debug(TAG, "call", "init button listener..");
    setListener();
  }

  private void setListener() {
    mView.setWebMethod(new XoyoConfirmBindingWebInterface());
  }

  @Override
  public void setWebInterface(PopupActivity.WebHeaderInterface mHeaderInterface, String tag) {
    this.mHeaderInterface = mHeaderInterface;
  }


  /**
   * Its callMethod is the only path from the page's URL calls to this controller.
   */
  public class XoyoConfirmBindingWebInterface {

    public XoyoConfirmBindingWebInterface() {
    }

    public void callMethod(String url) {
      String methodName = WebUtil.getMethodName(url);
      WebUtil.getUrlParams(url);
      switch (methodName) {
        case "closesPage": //关闭页面
          mHeaderInterface.closesPage();
          return;
        case "onConfirm": //确认绑定
          // Confirming passes true into the model; everything else about binding happens there.
          mModel.onSuccessPassport(true);
          return;
        // Cancel does the same thing as closesPage.
        case "onCancel": //关闭
          mHeaderInterface.closesPage();
          return;
        case "backPage": //返回
          mHeaderInterface.backPage();
          return;
        default:
          break;
      }

      // Reached only when the method name matches no case, because every matched case returns.
      KLog.error("WebInterface", "callMethod", "can not find " + url, null);
    }
  }
}
