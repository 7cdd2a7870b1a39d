package com.obdetix.api.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to a login: its code and message (code 0 when it can't be read).
 */
public class LoginResult {

	protected JSONObject json = new JSONObject();

	public void fromJSON(String response) {
		try {
			json = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getReturnCode() {
		return json.optInt("code");
	}

	public String getMsg() {
		return json.optString("msg");
	}
}
