/*
 * Shows the SDK's dialogs: a single loading spinner tracked in a static field, an OK-only error
 * dialog and a two-button confirm dialog. The spinner is only created and dismissed inside
 * runnables posted to the given activity's UI thread, so showLoading and hideLoading may be called
 * from any thread.
 */
package com.obdetix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.obdetix.sdk.Session;
import com.obdetix.ui.PopupActivity;

/**
 * The SDK's dialogs: the loading spinner, error and confirm dialogs, and the captcha dialog a
 * page may have open.
 */
public class DialogUtil {

	public static Dialog captchaDialog;

	private static ProgressDialog loading;

	public static void showLoading(final Activity activity, final String msg, final boolean cancelable) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Dismisses any spinner still up first, so repeated showLoading calls leave only
				// one on screen and tracked.
				hide();
				loading = ProgressDialog.show(activity, null, msg, true, cancelable);
			}
		});
	}

	public static void hideLoading(Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				hide();
			}
		});
	}

	private static void hide() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		// Cleared even when the spinner was no longer showing, for example after the user
		// cancelled it, so the next show starts fresh.
		loading = null;
	}

	/**
	 * Shown over the popup page on screen, else over the game.
	 */
	public static void error(String title, String msg) {
		Activity page = PopupActivity.getLastProxy();
		// A popup page that is finishing is passed over in favour of the current activity.
		new AlertDialog.Builder(page != null && !page.isFinishing() ? page : Session.getCurrentActivity())
				.setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void confirm(Activity activity, String title, String msg, String yes, String no,
			final ConfirmListener listener) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onConfirm();
					}
				}).setNegativeButton(no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).show();
	}

	/**
	 * Closing the dialog without pressing a button calls neither method.
	 */
	public static abstract class ConfirmListener {
		protected abstract void onConfirm();

		protected abstract void onCancel();
	}
}
