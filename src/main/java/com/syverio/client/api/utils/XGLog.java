/*
 * Wraps android.util.Log so that every channel SDK message uses the tag XGSDK, and one logcat
 * filter shows them all.
 */
package com.syverio.client.api.utils;

import android.util.Log;

/** The channel SDK's log, under one tag. */
public class XGLog {
	private static final String TAG = "XGSDK";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}
}
