/*
 * Wraps android.util.Log with tag-and-message helpers that drop null messages. Info lines are
 * written only while KGSpeechEngin.DEBUG is true, while warnings and errors are written regardless
 * of that flag.
 */
package com.velberia.KGSpeakerEx.log;

import android.util.Log;

import com.velberia.KGSpeakerEx.KGSpeechEngin;

/**
 * @brief   KG音箱日志类
 */
public class Logger {

	public static void logInfo(String LOG_TAG, String string) {
		if(KGSpeechEngin.DEBUG && null != string) {
			Log.i(LOG_TAG, string);
		}
	}

	public static void logWarning(String LOG_TAG, String string) {
		if(null != string) {
			Log.w(LOG_TAG, string);
		}
	}

	public static void logWarning(String LOG_TAG, String string, Throwable tr) {
		if(null != string) {
			Log.w(LOG_TAG, string, tr);
		}
	}

	public static void logError(String LOG_TAG, String string) {
		if(null != string) {
			Log.e(LOG_TAG, string);
		}
	}

	public static void logError(String LOG_TAG, String string, Throwable tr) {
		if(null != string) {
			Log.e(LOG_TAG, string, tr);
		}
	}
}
