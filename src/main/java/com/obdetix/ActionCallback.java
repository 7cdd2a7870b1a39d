package com.obdetix;

import com.obdetix.sdk.GameAccount;

import java.util.HashMap;

/**
 * Keeps one result for the game (2 login success, 3 login failure, 12 share success, 13 share
 * failure) until sendCallback delivers it, once, to GameAccount's listener.
 */
public class ActionCallback {

	private static int pendingType = 0;
	private static HashMap<String, String> pendingData;

	public static void setCallback(int type, HashMap<String, String> data) {
		pendingType = type;
		pendingData = data;
	}

	public static void sendCallback() {
		int type = pendingType;
		HashMap<String, String> data = pendingData;
		pendingType = 0;
		pendingData = null;
		GameAccount.EventListener listener = GameAccount.getInstance().getEventListener();
		if (type == 0 || listener == null) {
			return;
		}
		switch (type) {
		case 2:
			listener.onLoginToPassportSuccess(KingSoftAccountData.getInstance().getUid());
			break;
		case 3:
			listener.onLoginToPassportFail(data.get("code"), data.get("extra"));
			break;
		case 12:
			listener.onShareSuccess(data.get("extra"));
			break;
		case 13:
			listener.onShareFail(data.get("code"), data.get("extra"));
			break;
		}
	}
}
