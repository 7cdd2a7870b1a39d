package com.obdetix.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.obdetix.sdk.Session;

/**
 * The SDK's texts, Android string resources looked up by name, and toasts on the UI thread.
 */
public class CommonMethod {

	/**
	 * The string resource named key; the key itself when there is none.
	 */
	public static String getString(String key) {
		Context context = Session.getCurrentContext();
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return id == 0 ? key : context.getString(id);
	}

	public static void runOnUiToast(final Activity activity, final String text, final int duration) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, text, duration).show();
			}
		});
	}
}
