package com.syverio.client.api.unity3d;

import android.os.Bundle;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.callback.UserCallBack;
import com.telratec.tggame.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's activity base for the channel SDK: forwards create and resume to the channel and hands
 * the channel's user results to the Unity object "XGSDKCallback", by callback name, as JSON.
 */
public class XGUnityActivityForV4 extends UnityPlayerActivity {
	public static final String UNITY_OBJECT = "XGSDKCallback";

	static void toUnity(String method, int code, String msg, String more) {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("msg", msg);
			json.put("data", more);
		} catch (JSONException e) {
			// put only fails for non-finite numbers
		}
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, json.toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SYVERIO.getInstance().setUserCallBack(new UserCallBack() {
			public void onInitSuccess(int code, String msg, String channelCode) {
				toUnity("onInitSuccess", code, msg, channelCode);
			}

			public void onInitFail(int code, String msg, String channelCode) {
				toUnity("onInitFail", code, msg, channelCode);
			}

			public void onLoginSuccess(int code, String authInfo) {
				toUnity("onLoginSuccess", code, "", authInfo);
			}

			public void onLoginFail(int code, String msg, String channelCode) {
				toUnity("onLoginFail", code, msg, channelCode);
			}

			public void onLoginCancel(int code, String msg) {
				toUnity("onLoginCancel", code, msg, null);
			}

			public void onLogoutFinish(int code, String msg) {
				toUnity("onLogoutFinish", code, msg, null);
			}
		});
		SYVERIO.getInstance().onCreate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SYVERIO.getInstance().onResume(this);
	}
}
