package com.obdetix.api.model;

/**
 * The server's answer to a forgotten password: where it sent the code, in full and masked.
 */
public class ForgetPasswordResult extends LoginResult {

	public String getEmail() {
		return json.optString("email");
	}

	public String getEmailDisplay() {
		return json.optString("emailDisplay");
	}

	public String getPhone() {
		return json.optString("phone");
	}

	public String getPhoneDisplay() {
		return json.optString("phoneDisplay");
	}
}
