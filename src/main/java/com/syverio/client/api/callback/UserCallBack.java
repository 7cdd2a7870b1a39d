package com.syverio.client.api.callback;

/**
 * The channel's user results for the game: init, login and logout.
 */
public interface UserCallBack {
	public void onInitSuccess(int code, String msg, String channelCode);

	public void onInitFail(int code, String msg, String channelCode);

	public void onLoginSuccess(int code, String authInfo);

	public void onLoginFail(int code, String msg, String channelCode);

	public void onLoginCancel(int code, String msg);

	public void onLogoutFinish(int code, String msg);
}
