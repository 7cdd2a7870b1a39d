package com.obdetix.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * The game's session with the account SDK: its app id and key, the debug switch and the activity
 * on screen.
 */
public class Session {

	private static String appId;
	private static String appKey;
	private static boolean debug = false;
	private static Activity currentActivity;

	public Session(String appId, String appKey) {
		Session.appId = appId;
		Session.appKey = appKey;
	}

	public static String getAppId() {
		return appId;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean debug) {
		Session.debug = debug;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	public static Context getCurrentContext() {
		return currentActivity;
	}
}
