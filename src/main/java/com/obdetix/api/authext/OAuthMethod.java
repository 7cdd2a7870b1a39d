/*
 * Runs a third-party login: OAuthLogin stores the calling Activity in a static field, sets the
 * ViewType skip flag and hands off to LoginOAuthExternal, which shows a loading dialog and posts
 * the provider token through HttpMethod.thirdLoginCall. On every response path the listener hides
 * the dialog, clears the flag and finishes the stored Activity. Return code 1 saves the provider
 * details and reports callback 2; any other code reports callback 3; onFailure only shows a toast.
 */
package com.obdetix.api.authext;

import android.app.Activity;
import android.widget.Toast;

import com.obdetix.ActionCallback;
import com.obdetix.KingSoftAccountData;
import com.obdetix.api.HttpMethod;
import com.obdetix.api.http.HttpResponse;
import com.obdetix.api.loopj.KSRequestParams;
import com.obdetix.api.model.TpLoginResult;
import com.obdetix.distributors.Facebook;
import com.obdetix.distributors.Google;
import com.obdetix.distributors.Twitter;
import com.obdetix.params.HttpParams;
import com.obdetix.ui.PopupActivity;
import com.obdetix.ui.ViewType;
import com.obdetix.utils.CommonMethod;
import com.obdetix.utils.DialogUtil;
import com.obdetix.utils.SdkPreference;

import java.util.HashMap;

public class OAuthMethod {
	
	private final static String TAG = OAuthMethod.class.getSimpleName();
	/**
	 * Shared by all calls: the listener reads this field when the response arrives, so a second
	 * OAuthLogin before the first response makes the first response toast on and finish the newer
	 * Activity.
	 */
	private static Activity mActivity;
	
	public final static String OAUTH_FACEBOOK = "facebook";
	public final static String OAUTH_TWITTER = "twitter";
	public final static String OAUTH_GOOGLE = "Google";
	public final static String OAUTH_MICROSOFT = "Hotmail";
	public final static String OAUTH_KINGSOFT = "kingsoft";

	public static void OAuthLogin(Activity mActivity, String loginType, String accessToken, String uId, String jToken){

		// The parameter hides the static field of the same name, hence the class-qualified
		// assignment.
		OAuthMethod.mActivity = mActivity;
		// Reset to false in both onFailure and onSuccess before any result handling.
		ViewType.setOnSkip(true);
		LoginOAuthExternal(loginType, accessToken, uId, false,jToken);

	}

	private static void LoginOAuthExternal(final String loginType,final String accessToken,
										   final String uId,boolean needBinding, String jToken) {

		DialogUtil.showLoading(mActivity, CommonMethod.getString("COM_KINGSOFT_LOGGING"), false);

		KSRequestParams ksParams = HttpParams.thirdLoginParams(loginType, accessToken, uId, jToken);

		HttpMethod.thirdLoginCall(mActivity, ksParams, new HttpResponse.RequestListener() {

			@Override
			public void onFailure(int statusCode) {
				DialogUtil.hideLoading(mActivity);
				ViewType.setOnSkip(false);
				Toast.makeText(mActivity, CommonMethod.getString("UNKNOWN_ERROR"), Toast.LENGTH_LONG).show();
				mActivity.finish();
			}

			@Override
			public void onSuccess(String response) {
				DialogUtil.hideLoading(mActivity);
				
				TpLoginResult tpLoginResult = new TpLoginResult();
				tpLoginResult.fromJSON(response);
				
				ViewType.setOnSkip(false);
				
				// Only code 1 is success, and it becomes the string "1" in the result map below;
				// any other code takes the failure branch with callback 3.
				if(tpLoginResult.getReturnCode() == 1) {
					KingSoftAccountData ksAccount = KingSoftAccountData.getInstance();
					ksAccount.setOAuthInfo(loginType, accessToken, uId);
					ksAccount.setTpNickName(tpLoginResult.getTpNickName());
					ksAccount.setTpAccountId(tpLoginResult.getTpAccountId());
					
					// Only facebook, twitter and Google record a third type and close their
					// provider Activity; Hotmail and kingsoft skip these blocks but still get
					// callback 2 and the preference writes below.
					if(loginType.equals(OAuthMethod.OAUTH_FACEBOOK)) { //Facebook
						SdkPreference.setThirdType(OAuthMethod.OAUTH_FACEBOOK);
						if(Facebook.getCurrentActivity() != null) {
							Facebook.getCurrentActivity().finish();
						}
					}
					
					if(loginType.equals(OAuthMethod.OAUTH_TWITTER)) { //Twitter
						SdkPreference.setThirdType(OAuthMethod.OAUTH_TWITTER);
						if(Twitter.getCurrentActivity() != null) {
							Twitter.getCurrentActivity().finish();
						}
					}
					
					if(loginType.equals(OAuthMethod.OAUTH_GOOGLE)) { //Google
						SdkPreference.setThirdType(OAuthMethod.OAUTH_GOOGLE);
						if(Google.getCurrentActivity() != null) {
							Google.getCurrentActivity().finish();
						}
					}

					HashMap<String, String> result = new HashMap<String, String>();
					result.put("code", tpLoginResult.getReturnCode() + "");
					ActionCallback.setCallback(2, result);
					
					// finish() does not end this method, so the preference writes and the popup
					// below still run.
					mActivity.finish();
					
					SdkPreference.setAuthToken("");
					SdkPreference.setThirdToken(accessToken);
					SdkPreference.setAutoLogin(true);

					PopupActivity.show(5003,null);
					
				}else {
					// Stays empty for any type with no matching block, such as kingsoft, so the
					// toast then has no text.
					String message = "";
					if(loginType.equals(OAuthMethod.OAUTH_FACEBOOK)) { 
						message = CommonMethod.getString("COM_FACEBOOK_AUTH_FAIL");
					}
					
					if(loginType.equals(OAuthMethod.OAUTH_TWITTER)) { 
						message = CommonMethod.getString("COM_TWITTER_AUTH_FAIL");
					}
					
					if(loginType.equals(OAuthMethod.OAUTH_GOOGLE)) { 
						message = CommonMethod.getString("COM_GOOGLE_AUTH_FAIL");
					}
					
					if(loginType.equals(OAuthMethod.OAUTH_MICROSOFT)) { 
						message = CommonMethod.getString("COM_MICROSOFT_AUTH_FAIL");
					}

					HashMap<String, String> result = new HashMap<String, String>();
					result.put("code", tpLoginResult.getReturnCode() + "");
					// extra carries the server's message, while the toast shows the local
					// per-provider string.
					result.put("extra", tpLoginResult.getMsg());
					ActionCallback.setCallback(3, result);
					
					Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();

					mActivity.finish();
				}
			}
		});
	}
}
