/*
 * Stores the account SDK's login state and settings as single keys in one private preferences
 * file, with each getter and setter wrapping one key. Every call looks the file up afresh through
 * the application context of Session's current context, so that context must be set.
 */
package com.obdetix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdetix.sdk.Session;

/**
 * The account SDK's saved settings, in the app's shared preferences "kingsoft_sdk".
 */
public class SdkPreference {

	private static final String NAME = "kingsoft_sdk";

	private static SharedPreferences prefs() {
		return Session.getCurrentContext().getApplicationContext()
				.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static String get(String key) {
		// An unset key reads as an empty string rather than null, so a token emptied by clearToken
		// reads the same as one never saved.
		return prefs().getString(key, "");
	}

	private static void set(String key, String value) {
		// commit writes to disk before it returns, blocking the calling thread, so a value is
		// stored even if the process dies right after.
		prefs().edit().putString(key, value).commit();
	}

	public static String getOnSuccessPassport() {
		return get("passport");
	}

	public static void setOnSuccessPassport(String passport) {
		set("passport", passport);
	}

	public static String getAuthToken() {
		return get("token");
	}

	public static void setAuthToken(String token) {
		set("token", token);
	}

	public static String getUid() {
		return get("uid");
	}

	public static void setUid(String uid) {
		set("uid", uid);
	}

	/**
	 * Drops the saved token, so the next start does not log in with it.
	 */
	public static void clearToken() {
		set("token", "");
	}

	public static boolean getAutoLogin() {
		// Auto-login stays off until setAutoLogin(true) has been called.
		return prefs().getBoolean("autoLogin", false);
	}

	public static void setAutoLogin(boolean autoLogin) {
		prefs().edit().putBoolean("autoLogin", autoLogin).commit();
	}

	public static String getThirdType() {
		return get("thirdType");
	}

	public static void setThirdType(String type) {
		set("thirdType", type);
	}

	public static String getThirdToken() {
		return get("thirdToken");
	}

	public static void setThirdToken(String token) {
		set("thirdToken", token);
	}

	public static String getAccountHistory() {
		return get("accountHistory");
	}

	public static void setAccountHistory(String history) {
		set("accountHistory", history);
	}

	public static String getUserLanguage() {
		return get("language");
	}

	public static void setUserLanguage(String language) {
		set("language", language);
	}
}
