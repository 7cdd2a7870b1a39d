/*
 * Runs an email registration page. call builds the view, then a model bound to that view, then a
 * web interface object that the view receives, and turns auto-login off in ViewType. Page commands
 * arrive as URLs on callMethod. It strips the custom scheme prefix, reads a method name and query
 * parameters through WebUtil, and forwards them to the model or to the header interface. The
 * header interface is only set through setWebInterface, so back and close commands rely on that
 * call having happened first.
 */
package com.obdetix.ui.ctrl;

import android.app.Activity;
import android.os.Bundle;

import com.obdetix.log.KLog;
import com.obdetix.ui.Dispatcher;
import com.obdetix.ui.PopupActivity;
import com.obdetix.ui.ViewType;
import com.obdetix.ui.model.XoyoRegisterEmailModel;
import com.obdetix.ui.view.XoyoRegisterEmailView;
import com.obdetix.utils.WebUtil;

import java.util.HashMap;

public class XoyoRegisterEmailCtrl extends Dispatcher{
	private String TAG = XoyoRegisterEmailCtrl.class.getSimpleName();
	private XoyoRegisterEmailWebInterface registerEmailWebInterface;
	private PopupActivity.WebHeaderInterface mHeaderInterface;
	private XoyoRegisterEmailModel mModel;
	private XoyoRegisterEmailView mView;

	@Override
	public void call(Activity activity, Bundle mBundle) {
		// 开始加载初始化页面
		KLog.debug(TAG, "call", "init view..");
		mView = new XoyoRegisterEmailView(activity);
		KLog.debug(TAG, "call", "init model..");
		// The model takes the view, so the view has to exist before it.
		mModel = new XoyoRegisterEmailModel(activity, mView);
		KLog.debug(TAG, "call", "init button listener..");
		registerEmailWebInterface = new XoyoRegisterEmailWebInterface();
		// The interface object is created just above, so the view is handed a real instance rather
		// than null.
		setListener();
		KLog.debug(TAG, "call", "check SMS send status..");
		ViewType.setAutoLogin(false);
	}

	private void setListener() {
		mView.setEmailWebMethod(registerEmailWebInterface);
	}

	public class XoyoRegisterEmailWebInterface {

		public void callMethod(String url) {
			// Every occurrence of the prefix is removed, so WebUtil sees only "name?query", e.g.
			// "sendEmailMsg?phoneNumber=…".
			String schemeUrl = url.replace("kingsoft://", "");
			String methodName = WebUtil.getMethodName(schemeUrl);
			HashMap<String, String> params = WebUtil.getUrlParams(schemeUrl);
			// Each matched case returns, so falling out of the switch means the name was not
			// recognised and is logged below.
			switch (methodName) {
			case "backPage":
				mHeaderInterface.backPage();
				return;
			case "closesPage":
				mHeaderInterface.closesPage();
				return;
			case "sendEmailMsg":
				// The value under the "phoneNumber" key is passed to sendEmail; a missing key
				// yields null from the HashMap.
				mModel.sendEmail(params.get("phoneNumber"));
				return;
			case "reSendMsg":
				mModel.sendEmailMsg();
				return;
			case "unlockTimer":
				mModel.unlockTimer();
				return;
			case "registerEmail":
				// Boolean.parseBoolean gives true only for "true" in any case, so a missing or
				// other protocol value counts as false.
				mModel.doRegisterEmail(params.get("captcha"), params.get("pwd"), Boolean.parseBoolean(params.get("protocol")));
				return;
			case "registerPassportPage":
				mModel.registerPassportPage();
				return;
			}
			KLog.error("WebInterface", "callMethod", "can not find " + schemeUrl, null);
		}
	}

	@Override
	public void setWebInterface(PopupActivity.WebHeaderInterface webInterface, String tag) {
		// The tag argument is ignored; only the interface is stored.
		mHeaderInterface = webInterface;
	}
}
