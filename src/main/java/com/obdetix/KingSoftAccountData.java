/*
 * Holds the account that is logged in now as one lazily created instance whose string fields start
 * as "" and go back to "" in clear. setSuccessPassport is the one method here that also persists:
 * it writes passport, token and uid through SdkPreference and merges the account into a two-entry
 * JSON history, while the other setters change memory only. HttpMethod's keepAccount and
 * tokenLoginCall call it and then set the account type, and KingSoftAccount.isLogin reads the
 * length of getPassportToken.
 */
package com.obdetix;

import com.obdetix.utils.SdkPreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account logged in now: passport, token and uid, its type (1 email, 2 common, 3 guest,
 * 4 third-party), and the third-party and binding data that go with it.
 */
public class KingSoftAccountData {

	private static KingSoftAccountData _instance = null;

	/**
	 * Fields start as "" rather than null, so length checks such as isLogin's work before any
	 * login.
	 */
	private String passportId = "";
	private String passportToken = "";
	private String uid = "";
	/**
	 * Stays 0 until a login sets it; clear returns it to 0 and setOAuthInfo sets 4.
	 */
	private int accountType = 0;
	private String tpToken = "";
	private String tpNickName = "";
	private String tpAccountId = "";
	private String oAuthChannelName = "";
	private String oAuthToken = "";
	private String oAuthUid = "";
	private String bindingPassportId = "";
	private String bindingPassportpwd = "";

	public static KingSoftAccountData getInstance() {
		if (_instance == null) {
			_instance = new KingSoftAccountData();
		}
		return _instance;
	}

	/**
	 * Keeps the account in SdkPreference and in the account history the login page reads: a JSON
	 * array of two JSON strings, passport to "token:uid" and passport to time.
	 */
	public void setSuccessPassport(String passportId, String token, String uid) {
		// Null arguments become "", which keeps the empty-string rule for the fields and for what
		// goes to SdkPreference.
		this.passportId = passportId == null ? "" : passportId;
		this.passportToken = token == null ? "" : token;
		this.uid = uid == null ? "" : uid;
		SdkPreference.setOnSuccessPassport(this.passportId);
		SdkPreference.setAuthToken(this.passportToken);
		SdkPreference.setUid(this.uid);
		// An empty passport, such as a guest login's, is still saved to preferences but is not
		// added to the history, which is keyed by passport.
		if (this.passportId.length() == 0) {
			return;
		}
		try {
			JSONObject data = new JSONObject();
			JSONObject time = new JSONObject();
			// Element 0 of the stored array maps passport to "token:uid" and element 1 maps
			// passport to time. A repeat login replaces the entries rather than adding:
			// [{"a@x":"t1:u1"},{"a@x":"100"}] followed by a login for a@x with t2 and u2 gives
			// [{"a@x":"t2:u2"},{"a@x":"<now>"}].
			String history = SdkPreference.getAccountHistory();
			if (history != null && history.length() > 0) {
				JSONArray ary = new JSONArray(history);
				data = new JSONObject(ary.getString(0));
				time = new JSONObject(ary.getString(1));
			}
			data.put(this.passportId, this.passportToken + ":" + this.uid);
			time.put(this.passportId, String.valueOf(System.currentTimeMillis()));
			JSONArray ary = new JSONArray();
			ary.put(data.toString());
			ary.put(time.toString());
			SdkPreference.setAccountHistory(ary.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forgets the account logged in now.
	 */
	public void clear() {
		// Only memory changes here, and the binding passport and password keep their values.
		passportId = "";
		passportToken = "";
		uid = "";
		accountType = 0;
		tpToken = "";
		tpNickName = "";
		tpAccountId = "";
		oAuthChannelName = "";
		oAuthToken = "";
		oAuthUid = "";
	}

	/**
	 * Unlike setSuccessPassport, this does not map null to "" and saves nothing.
	 */
	public void setOAuthInfo(String channelName, String accessToken, String uid) {
		this.oAuthChannelName = channelName;
		this.oAuthToken = accessToken;
		this.oAuthUid = uid;
		this.accountType = 4;
	}

	public String getPassportId() {
		return passportId;
	}

	public String getPassportToken() {
		return passportToken;
	}

	/**
	 * Changes memory only; unlike setSuccessPassport, it neither maps null nor saves the token.
	 */
	public void setPassportToken(String passportToken) {
		this.passportToken = passportToken;
	}

	public String getUid() {
		return uid;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public String getTpToken() {
		return tpToken;
	}

	public void setTpToken(String tpToken) {
		this.tpToken = tpToken;
	}

	public String getTpNickName() {
		return tpNickName;
	}

	public void setTpNickName(String tpNickName) {
		this.tpNickName = tpNickName;
	}

	public String getTpAccountId() {
		return tpAccountId;
	}

	public void setTpAccountId(String tpAccountId) {
		this.tpAccountId = tpAccountId;
	}

	public String getoAuthChannelName() {
		return oAuthChannelName;
	}

	public String getBindingPassportId() {
		return bindingPassportId;
	}

	public void setBindingPassportId(String bindingPassportId) {
		this.bindingPassportId = bindingPassportId;
	}

	public String getBindingPassportpwd() {
		return bindingPassportpwd;
	}

	public void setBindingPassportpwd(String bindingPassportpwd) {
		this.bindingPassportpwd = bindingPassportpwd;
	}
}
