package com.syverio.client.inner;

import android.app.Activity;

import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.ShareInfo;

/**
 * A channel plug-in's base: the game's calls, and the user callback its results go to.
 */
public abstract class XGChannel {
	protected UserCallBack mUserCallBack;

	public void setUserCallBack(UserCallBack userCallBack) {
		mUserCallBack = userCallBack;
	}

	public abstract String getChannelId();

	public abstract void onCreate(Activity activity);

	public abstract void onResume(Activity activity);

	public abstract void login(Activity activity, String exdata);

	public abstract void logout(Activity activity, String exdata);

	public abstract void openUserCenter(Activity activity, String exdata);

	public abstract void pay(Activity activity, PayInfo payInfo, PayCallBack callback);

	public abstract void exit(Activity activity, ExitCallBack exitCallback, String exdata);

	public abstract String advertContent(String tagIndex, XGGenericCallBack callback, String exdata);

	public abstract boolean isMethodSupported(String method);

	/** True when the share has been started; a channel that shares starts it first. */
	public boolean share(Activity activity, ShareInfo shareInfo, ShareCallBack shareCallBack) {
		return true;
	}
}
