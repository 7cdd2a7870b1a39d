package com.obdetix;

import com.obdetix.utils.CommonMethod;

/**
 * The text of a passport server's return code: the string resource RETURN_CODE_<code>, else
 * UNKNOWN_ERROR.
 */
public class ReturnCode {

	public static String getCodeMsg(int code) {
		String key = "RETURN_CODE_" + code;
		String msg = CommonMethod.getString(key);
		return msg.equals(key) ? CommonMethod.getString("UNKNOWN_ERROR") : msg;
	}
}
