/*
 * Parses a JSON object from text; malformed input throws JSONException.
 */
package com.obdetix.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectUtil {

	public static JSONObject getJsonObj(String json) throws JSONException {
		return new JSONObject(json);
	}
}
