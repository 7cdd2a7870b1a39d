package com.obdetix.api.model;

/**
 * The server's answer to a third-party login.
 */
public class TpLoginResult extends LoginResult {

	public String getTpNickName() {
		return json.optString("tpNickName");
	}

	public String getTpAccountId() {
		return json.optString("tpAccountId");
	}
}
