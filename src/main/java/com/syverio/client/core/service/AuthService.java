package com.syverio.client.core.service;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthService {
	/**
	 * The auth string the game hands its server after a login: a JSON object of the channel,
	 * plan, token, uid, account id and the extra data.
	 */
	public static String authInfo(String channelId, String planId, String token, String uid, String accountId,
			String exdata) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("channelId", channelId);
		json.put("planId", planId);
		json.put("token", token);
		json.put("uid", uid);
		json.put("accountId", accountId);
		json.put("exdata", exdata);
		return json.toString();
	}
}
