package com.obdetix.utils;

import android.os.CountDownTimer;

import java.util.HashMap;

/**
 * The resend lock's countdown, in seconds, kept beyond the page that started it, with the values
 * that page needs again when it is recreated.
 */
public class DelayTimer {

	private static int delay = 0;
	private static CountDownTimer timer;
	private static HashMap<String, String> extras = new HashMap<String, String>();

	public static void setDelay(int seconds) {
		delay = seconds;
	}

	public static int getDelay() {
		return delay;
	}

	public static void start(int seconds) {
		cancel();
		delay = seconds;
		timer = new CountDownTimer(seconds * 1000L, 1000) {
			public void onTick(long millisUntilFinished) {
				delay = (int) (millisUntilFinished / 1000);
			}

			public void onFinish() {
				delay = 0;
			}
		};
		timer.start();
	}

	public static void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		delay = 0;
	}

	public static void setExtra(String key, String value) {
		extras.put(key, value);
	}

	public static String getExtra(String key) {
		return extras.get(key);
	}

	public static void clearExtra() {
		extras.clear();
	}
}
