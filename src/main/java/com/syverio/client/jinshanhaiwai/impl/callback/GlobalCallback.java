/*
 * Acts as the one GameAccount event listener and routes SDK events to the AccountCallback and
 * ChannelPayCallback stored in its fields. XGChannelImpl sets the account callback in onCreate
 * before binding this listener, and replaces the pay callback on each pay call. Every login
 * success event, including auto, passport, quick and registration, counts as a login. Auto,
 * passport and quick login failures count as login failure, but a registration failure is only
 * logged. Closing a window counts as login cancel, except for the pay window, which cancels the
 * payment. Pay failures are sorted by logical code.
 */
package com.syverio.client.jinshanhaiwai.impl.callback;

import com.obdetix.sdk.GameAccount;
import com.obdetix.ui.ViewType;
import com.syverio.client.api.utils.XGLog;

public class GlobalCallback extends GameAccount.EventListener{

	private AccountCallback accountCallback;
	private ChannelPayCallback payCallback;
	
	public void setAccountCallBack(AccountCallback callback) {		
		this.accountCallback = callback;
	}
	
	public void setChannelPayCallback(ChannelPayCallback payCallback) {
		this.payCallback = payCallback;
	}
	
	@Override
	public void onAutoLoginFail() {
		accountCallback.onloginFaile();
	}

	@Override
	public void onAutoLoginSuccess() {
		accountCallback.onloginSuccess();
	}

	@Override
	public void onCloseWindow(int windowType) {
		// Window types not listed here are ignored.
		switch (windowType) {
		case ViewType.WINDOW_TYPE_DEFAULT:
			accountCallback.onloginCancel();
			break;
		case ViewType.WINDOW_TYPE_LOGIN:
			accountCallback.onloginCancel();
			break;
		case ViewType.WINDOW_TYPE_REGISTER:
			accountCallback.onloginCancel();
			break;
		case ViewType.WINDOW_TYPE_FORGET_PASSWORD:
			accountCallback.onloginCancel();
			break;
		case ViewType.WINDOW_TYPE_PAY:
			//pay
			payCallback.onPayCancel(windowType);
			break;
		case ViewType.WINDOW_TYPE_XOY_LOGIN:
			accountCallback.onloginCancel();
			break;
		case ViewType.WINDOW_TYPE_XOY_TWITTER_LOGIN:
			accountCallback.onloginCancel();
			break;
		case ViewType.WINDOW_TYPE_XOY_GOOGLE_LOGIN:
			accountCallback.onloginCancel();
			break;
		case ViewType.WINDOW_TYPE_XOY_FACEBOOK_LOGIN:
			accountCallback.onloginCancel();
			break;
		}
	}

	@Override
	public void onLoginToPassportFail(String errorCode, String errorMsg) {
		accountCallback.onloginFaile();
	}

	@Override
	public void onLoginToPassportSuccess(String userId) {
		accountCallback.onloginSuccess();
	}

	@Override
	public void onLogoutSuccess() {		
		accountCallback.onLogoutSuccess();
	}

	@Override
	public void onModifyPassportInformationSuccess() {
		XGLog.d("onModifyPassportInformationSuccess。");
	}

	@Override
	public void onPayFail(int logicalCode, String message, String extra,String extraData) {
		// For example 6001 reaches onPayCancel and gives PayResult code 2100 and a cancelled
		// order, 8000 gives 2090, and 4000 or any other code gives 2000.
		switch (logicalCode) {
		case 4000:
			payCallback.onPayFail(logicalCode);
			break;
		case 6001:
			payCallback.onPayCancel(logicalCode);
			break;
		case 8000:
			payCallback.onPayOther(logicalCode);
			break;
		default:
			payCallback.onPayFail(logicalCode);
			break;
		}
	}

	@Override
	public void onPaySuccess(int logicalCode, String message, String extra,
			String extraData) {
		payCallback.onPaySuccess(logicalCode);
	}

	@Override
	public void onQuickLoginFail(String errorMsg) {
		accountCallback.onloginFaile();
	}

	@Override
	public void onQuickLoginSuccess(String userId) {
		accountCallback.onloginSuccess();
	}

	@Override
	public void onRegistToPassportFail(String errorCode, String errorMsg) {
		// Not forwarded, so the game gets no login callback for a failed registration.
		XGLog.d("onRegistToPassportFail:code=" + errorCode + ",extra" + errorMsg);
	}

	@Override
	public void onRegistToPassportSuccess(String userId) {
		accountCallback.onloginSuccess();
	}

	/**
	 * Share results from the SDK are dropped; the game sees only the value returned by
	 * XGChannelImpl.share.
	 */
	@Override
	public void onShareFail(String errorCode, String errorMsg) {
		
	}

	@Override
	public void onShareSuccess(String shareType) {

	}


}
