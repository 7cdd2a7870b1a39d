package com.obdetix.sdk;

import android.app.Activity;

import com.obdetix.sdk.interf.KSCallbackListener;
import com.obdetix.sdk.interf.KSCallbackListenerNullException;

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
	}

	public void showUserInfo() {
	}

	public void logout() {
	}

	/**
	 * channel "1" shares through Facebook, "2" through Twitter.
	 */
	public void share(HashMap<String, Object> shareInfo) {
	}

	public void advertContent(HashMap<String, Object> advertInfo) {
	}
}
