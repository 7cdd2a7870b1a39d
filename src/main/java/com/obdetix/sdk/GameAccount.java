/*
 * Holds a lazily created single instance through which the game binds its listener for account
 * events. The game also reads the current account's uid, token and passport id here; these are
 * fetched from KingSoftAccountData on each call, not stored.
 */
package com.obdetix.sdk;

import com.obdetix.KingSoftAccountData;

/**
 * The logged-in account as the game sees it, and the listener that receives the account SDK's
 * events.
 */
public class GameAccount {

	private static GameAccount _instance = null;

	private EventListener eventListener;

	public static GameAccount getInstance() {
		if (_instance == null) {
			_instance = new GameAccount();
		}
		return _instance;
	}

	/**
	 * Replaces any earlier listener, since only one is held. PopupActivity reads it when a page
	 * closes, and while it is null closing reports no event.
	 */
	public void bindEventListener(EventListener listener) {
		this.eventListener = listener;
	}

	/**
	 * Returns null until a listener is bound, so callers check for null first.
	 */
	public EventListener getEventListener() {
		return eventListener;
	}

	public String getUid() {
		return KingSoftAccountData.getInstance().getUid();
	}

	public String getToken() {
		return KingSoftAccountData.getInstance().getPassportToken();
	}

	public String getPassportId() {
		return KingSoftAccountData.getInstance().getPassportId();
	}

	/**
	 * The account SDK's events for the game.
	 */
	public static abstract class EventListener {

		public abstract void onAutoLoginFail();

		public abstract void onAutoLoginSuccess();

		/**
		 * windowType is the ViewType window type that PopupActivity set for the closing page. It
		 * is 0 for pages whose code sets none.
		 */
		public abstract void onCloseWindow(int windowType);

		public abstract void onLoginToPassportFail(String errorCode, String errorMsg);

		public abstract void onLoginToPassportSuccess(String userId);

		public abstract void onLogoutSuccess();

		public abstract void onModifyPassportInformationSuccess();

		public abstract void onPayFail(int logicalCode, String message, String extra, String extraData);

		public abstract void onPaySuccess(int logicalCode, String message, String extra, String extraData);

		public abstract void onQuickLoginFail(String errorMsg);

		public abstract void onQuickLoginSuccess(String userId);

		public abstract void onRegistToPassportFail(String errorCode, String errorMsg);

		public abstract void onRegistToPassportSuccess(String userId);

		public abstract void onShareFail(String errorCode, String errorMsg);

		public abstract void onShareSuccess(String shareType);
	}
}
