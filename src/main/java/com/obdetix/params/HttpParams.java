/*
 * Builds the form parameters for a third-party login: type, accessToken, uid and jToken, in that
 * order, with null values sent empty.
 */
package com.obdetix.params;

import com.obdetix.api.loopj.KSRequestParams;

public class HttpParams {

	public static KSRequestParams thirdLoginParams(String loginType, String accessToken, String uId, String jToken) {
		KSRequestParams params = new KSRequestParams();
		params.put("type", loginType);
		params.put("accessToken", accessToken);
		params.put("uid", uId);
		params.put("jToken", jToken);
		return params;
	}
}
