/*
 * Runs a welcome page. call builds the view and its model and gives the view a web interface for
 * page commands. It starts the model's auto-login only when the requested page type is the
 * passport welcome type and the stored preference allows auto-login. Command URLs are split by
 * WebUtil into a method name and parameters. Each known name goes to the model, the view, or the
 * header interface supplied through setWebInterface. onPause stops the model's dialog and closes
 * any open captcha dialog.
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
import com.obdetix.ui.model.XoyoWelcomePageModel;
import com.obdetix.ui.view.XoyoWelcomePageView;
import com.obdetix.utils.DialogUtil;
import com.obdetix.utils.SdkPreference;
import com.obdetix.utils.WebUtil;

import java.util.HashMap;

public class XoyoWelcomePageCtrl extends Dispatcher{
	private String TAG = XoyoWelcomePageCtrl.class.getSimpleName();
	private PopupActivity.WebHeaderInterface mHeaderInterface;
	private XoyoWelcomePageModel mModel;
	private XoyoWelcomePageView mView;
	private boolean isBind = false;

	@Override
	public void call(Activity activity, Bundle mBundle) {
		// 开始加载初始化页面
		KLog.debug(TAG, "call", "init view..");
		mView = new XoyoWelcomePageView(activity);
		KLog.debug(TAG, "call", "init model..");
		mModel = new XoyoWelcomePageModel(activity, mView);
		KLog.debug(TAG, "call", "init button listener..");
		setListener();
		if (ViewType.isBind() == ViewType.REGISTER_BING) {
			isBind = true;
		}
		// 判断从Web启动当前Activity的目的。
		if (ViewData.getExtraParseInt(ViewType.XOYO_PAGE_TYPE) == XoyoWelcomePageView.PAGE_TYPE_WELCOME_PASSPORT && SdkPreference.getAutoLogin()) {
			KLog.debug(TAG, "call", "auto login..");
			mModel.StartAutoLogin();
		}
	}

	private void setListener() {
		mView.setWebMethod(new XoyoWelcomeWebInterface());
	}

	@Override
	public void onPause() {
		mModel.stopDialog();
		// captchaDialog is a static field on DialogUtil, shared across screens, so it is checked
		// for null before being dismissed.
		if (DialogUtil.captchaDialog != null) {
			DialogUtil.captchaDialog.dismiss();
			// This call is made only when a captcha dialog was present.
			HttpMethod.setSourceCapChe_Login();
		}
	}

	public class XoyoWelcomeWebInterface {

		public void callMethod(String url) {
			// Unlike the email registration controller, the URL is passed to WebUtil unchanged,
			// with no scheme prefix removed.
			String methodName = WebUtil.getMethodName(url);
			HashMap<String, String> params = WebUtil.getUrlParams(url);
			switch (methodName) {
			case "closesPage":
				mHeaderInterface.closesPage();
				return;
			case "unlockTimer":
				mModel.unlockTimer();
				return;
			case "quickLogin":
				// quickLogin and welcome both clear the stored third-party type first; OAuth keeps
				// it.
				SdkPreference.setThirdType("");
				mModel.doQuickLogin();
				return;
			case "OAuth":
				// channelName is null when the URL lacks that parameter.
				mModel.OAuthLogin(params.get("channelName"));
				return;
			case "welcome":
				SdkPreference.setThirdType("");
				mView.loginPage();
				return;
			}
			KLog.error("WebInterface", "callMethod", "can not find " + url, null);
		}

	}

	@Override
	public void setWebInterface(PopupActivity.WebHeaderInterface webInterface, String tag) {
		mHeaderInterface = webInterface;
	}

}
