package com.obdetix.sdk;

import android.app.Activity;
import android.widget.Toast;

import com.obdetix.KingSoftAccount;
import com.obdetix.api.HttpMethod;
import com.obdetix.api.http.HttpResponse;
import com.obdetix.distributors.Facebook;
import com.obdetix.distributors.Twitter;
import com.obdetix.sdk.interf.KSCallbackListener;
import com.obdetix.sdk.interf.KSCallbackListenerNullException;
import com.obdetix.ui.PopupActivity;
import com.obdetix.utils.CommonMethod;

import java.util.HashMap;

/**
 * The account SDK's entry point for the game: start the account flow, user info, logout, share
 * and advert content.
 */
public class KSGameSdk {

	private static KSGameSdk _instance = null;

	private KSCallbackListener<String> initListener;

	public static KSGameSdk getInstance() {
		if (_instance == null) {
			_instance = new KSGameSdk();
		}
		return _instance;
	}

	/**
	 * Starts the account flow on the welcome page.
	 */
	public void initSDK(Activity activity, boolean debug, String appId, String appKey,
			KSCallbackListener<String> listener) throws KSCallbackListenerNullException {
		if (listener == null) {
			throw new KSCallbackListenerNullException("KSCallbackListener is null");
		}
		initListener = listener;
		new Session(appId, appKey);
		Session.setDebug(debug);
		Session.setCurrentActivity(activity);
		PopupActivity.show(PopupActivity.WELCOME, null);
	}

	/**
	 * The user info page, or the login page when no one is logged in.
	 */
	public void showUserInfo() {
		if (!KingSoftAccount.getInstance().isLogin()) {
			CommonMethod.runOnUiToast(Session.getCurrentActivity(), CommonMethod.getString("KS_NOT_LOGING"), Toast.LENGTH_SHORT);
			KingSoftAccount.getInstance().login();
			return;
		}
		KingSoftAccount.getInstance().showUserInfo();
	}

	public void logout() {
		KingSoftAccount.getInstance().logout();
	}

	/**
	 * channel "1" shares through Facebook, "2" through Twitter.
	 */
	public void share(HashMap<String, Object> shareInfo) {
		if ("2".equals(shareInfo.get("channel"))) {
			Twitter.getInstance(Session.getCurrentActivity()).share(shareInfo);
		} else {
			Facebook.getInstance(Session.getCurrentActivity()).share(shareInfo);
		}
	}

	/**
	 * Asks the ad service for the content of advertInfo's "tag"; the content reaches initSDK's
	 * listener, once there is one, with status 1 (0 when it could not be had).
	 */
	public void advertContent(HashMap<String, Object> advertInfo) {
		HttpMethod.advertCall(advertInfo, new HttpResponse.RequestListener() {
			public void onSuccess(String response) {
				if (initListener != null) {
					initListener.callback(1, response);
				}
			}

			public void onFailure(int statusCode) {
				if (initListener != null) {
					initListener.callback(0, String.valueOf(statusCode));
				}
			}
		});
	}
}
