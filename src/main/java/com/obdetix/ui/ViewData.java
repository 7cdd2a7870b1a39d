package com.obdetix.ui;

import java.util.HashMap;

/**
 * Values the pages hand on to each other, such as the page type "xoyoPageType".
 */
public class ViewData {

	private static HashMap<String, Object> extras = new HashMap<String, Object>();

	public static void setExtra(String key, Object value) {
		extras.put(key, value);
	}

	public static void removeExtra(String key) {
		extras.remove(key);
	}

	/**
	 * The value as an int; 0 when there is none.
	 */
	public static int getExtraParseInt(String key) {
		Object value = extras.get(key);
		return value == null ? 0 : Integer.parseInt(value.toString());
	}
}
