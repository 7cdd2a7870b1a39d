/*
 * Turns GameAccount login and logout events into UserCallBack calls with fixed codes: 200 for
 * success, 1100 for failure and 1200 for cancel. On success it reads the uid, token and passport
 * id from GameAccount, gets auth info from AuthService and passes that string to onLoginSuccess.
 */
package com.syverio.client.jinshanhaiwai.impl.callback;

import android.text.TextUtils;

import com.obdetix.sdk.GameAccount;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.utils.XGChannelUtil;
import com.syverio.client.core.service.AuthService;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountCallback {

	private UserCallBack callBack;
	private String channelId;
	
	public AccountCallback(UserCallBack userCallback, String cId) {
		callBack = userCallback;
		channelId = cId;			
	}

	/**
	 * 用户登出成功。
	 */
	public void onLogoutSuccess() {
		callBack.onLogoutFinish(200, "登出成功");
	}

	/**
	 * 登录取消。
	 */
	public void onloginCancel() {
		callBack.onLoginCancel(1200, "登录取消");
	}

	/**
	 * 登录失败。
	 */
	public void onloginFaile() {
		callBack.onLoginFail(1100, "登录失败", "");
	}

	/**
	 * 登录成功。
	 */
	public void onloginSuccess() {
		String userID =	GameAccount.getInstance().getUid();
		String token = GameAccount.getInstance().getToken();
		String accountID = GameAccount.getInstance().getPassportId();
		// With no passport id, the account id is taken from the part of the uid before "__EXP_.";
		// for example "abc__EXP_.9" gives "abc". Without that marker it stays empty.
		if (TextUtils.isEmpty(accountID)) {
			int splitor = userID.indexOf("__EXP_.");
			if (splitor != -1) {				
				accountID = userID.substring(0, splitor);
			}
		}
		String exdata = "";
		JSONObject json = new JSONObject();
		try {
		// Only a JSONException becomes login failure 1100 carrying its message; exceptions from
		// AuthService are not caught here.
		json.put("version", "3.0.5");
		exdata = json.toString();
		String authInfo = AuthService.authInfo(channelId, XGChannelUtil.getLoginPlanId(), token, userID, accountID, exdata);
		callBack.onLoginSuccess(200, authInfo);
		} catch (JSONException e) {
			callBack.onLoginFail(1100, "登录失败", e.getMessage());
		}
	}

}
