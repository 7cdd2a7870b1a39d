/*
 * Single process-wide entry point of the channel SDK: it owns one channel implementation for the
 * app's lifetime and passes each game call, with its arguments and return value, straight through
 * to it. onCreate loads the channel settings first and then starts the channel; the Unity activity
 * registers the user callback before it calls onCreate.
 */
package com.syverio.client.api;

import android.app.Activity;

import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.inner.XGChannel;
import com.syverio.client.jinshanhaiwai.impl.XGChannelImpl;

/**
 * The channel SDK's entry point: holds the one channel plug-in and forwards the game's calls to it.
 */
public class SYVERIO {
	private static final SYVERIO instance = new SYVERIO();
	/**
	 * The channel class is fixed here and there is no setter, so every SYVERIO call reaches this
	 * same object.
	 */
	private final XGChannel channel = new XGChannelImpl();

	public static SYVERIO getInstance() {
		return instance;
	}

	public String getChannelId() {
		return channel.getChannelId();
	}

	public void setUserCallBack(UserCallBack userCallBack) {
		channel.setUserCallBack(userCallBack);
	}

	public void onCreate(Activity activity) {
		try {
			XGInfo.init(activity);
		} catch (Exception e) {
			// A missing or unreadable settings file is only logged: the channel still starts, and
			// XGInfo.getValue then returns null for every key.
			XGLog.e("cannot read the channel settings", e);
		}
		channel.onCreate(activity);
	}

	public void onResume(Activity activity) {
		channel.onResume(activity);
	}

	public void login(Activity activity, String exdata) {
		channel.login(activity, exdata);
	}

	public void logout(Activity activity, String exdata) {
		channel.logout(activity, exdata);
	}

	public void openUserCenter(Activity activity, String exdata) {
		channel.openUserCenter(activity, exdata);
	}

	public void pay(Activity activity, PayInfo payInfo, PayCallBack callback) {
		channel.pay(activity, payInfo, callback);
	}

	public boolean share(Activity activity, ShareInfo shareInfo, ShareCallBack shareCallBack) {
		// The base XGChannel returns true unless a channel overrides share.
		return channel.share(activity, shareInfo, shareCallBack);
	}

	public void exit(Activity activity, ExitCallBack exitCallback, String exdata) {
		channel.exit(activity, exitCallback, exdata);
	}

	public String advertContent(String tagIndex, XGGenericCallBack callback, String exdata) {
		return channel.advertContent(tagIndex, callback, exdata);
	}

	public boolean isMethodSupported(String method) {
		return channel.isMethodSupported(method);
	}
}
