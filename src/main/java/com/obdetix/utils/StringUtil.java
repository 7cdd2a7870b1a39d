package com.obdetix.utils;

import android.app.Activity;
import android.widget.Toast;

import java.util.regex.Pattern;

public class StringUtil {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/**
	 * A password of 6 to 20 characters with at least one letter and one digit; any other is
	 * toasted as breaking the rule.
	 */
	public static boolean isPasswordRegular(Activity activity, String pwd) {
		if (pwd != null && pwd.length() >= 6 && pwd.length() <= 20 && pwd.matches(".*[A-Za-z].*")
				&& pwd.matches(".*[0-9].*")) {
			return true;
		}
		CommonMethod.runOnUiToast(activity, CommonMethod.getString("PASSWORD_RULE"), Toast.LENGTH_SHORT);
		return false;
	}
}
