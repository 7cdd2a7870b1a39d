package com.obdetix.distributors.twitter;

import android.preference.PreferenceManager;

import com.obdetix.sdk.Session;
import com.obdetix.ui.PopupActivity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Opens the Twitter login and share pages.
 */
public class TwitterView {

	/**
	 * Whether a Twitter login's access token is kept.
	 */
	public static boolean isLoginSession() {
		return PreferenceManager.getDefaultSharedPreferences(Session.getCurrentContext())
				.getBoolean("PREFERENCE_TWITTER_IS_LOGINED", false);
	}

	public static void login() {
		PopupActivity.show(PopupActivity.TWITTER_LOGIN, null);
	}

	/**
	 * An image share passes imageUrl, a link share shareLink, shareName and shareDescription. The
	 * share no longer waits for a login.
	 */
	public static void share(HashMap<String, Object> cpInfo) {
		HashMap<String, Serializable> data = new HashMap<String, Serializable>();
		for (String key : new String[] { "imageUrl", "shareLink", "shareName", "shareDescription" }) {
			if (cpInfo.get(key) != null) {
				data.put(key, String.valueOf(cpInfo.get(key)));
			}
		}
		TwitterUtil.getInstance().setShareInfo(null);
		PopupActivity.show(PopupActivity.TWITTER_SHARE, data);
	}
}
