package com.obdetix;

import com.obdetix.api.HttpMethod;
import com.obdetix.api.http.HttpResponse;
import com.obdetix.sdk.GameAccount;
import com.obdetix.ui.PopupActivity;
import com.obdetix.ui.ViewData;
import com.obdetix.utils.SdkPreference;

/**
 * The account's actions: whether one is logged in, the login page, logout and the user info page.
 */
public class KingSoftAccount {

	private static KingSoftAccount _instance = null;

	public static KingSoftAccount getInstance() {
		if (_instance == null) {
			_instance = new KingSoftAccount();
		}
		return _instance;
	}

	public boolean isLogin() {
		return KingSoftAccountData.getInstance().getPassportToken().length() > 0;
	}

	public void login() {
		ViewData.setExtra("xoyoPageType", 1);
		PopupActivity.show(5001, null);
	}

	/**
	 * Logs out on the server, forgets the saved token and the account, and tells the listener.
	 */
	public void logout() {
		HttpMethod.logoutCall(new HttpResponse.RequestListener() {
			public void onSuccess(String response) {
			}

			public void onFailure(int statusCode) {
			}
		});
		SdkPreference.clearToken();
		SdkPreference.setAutoLogin(false);
		KingSoftAccountData.getInstance().clear();
		GameAccount.EventListener listener = GameAccount.getInstance().getEventListener();
		if (listener != null) {
			listener.onLogoutSuccess();
		}
	}

	public void showUserInfo() {
		PopupActivity.show(5003, null);
	}
}
