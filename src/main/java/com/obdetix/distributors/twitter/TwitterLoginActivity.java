/*
 * Runs the three-legged Twitter OAuth login with twitter4j. call starts TwitterAuthenticateTask,
 * which fetches a request token, keeps it in the static mRequestToken and opens the web
 * authorization page for result under TWITTER_OAUTH. onActivityResult takes the returned verifier
 * and starts TwitterGetAccessTokenTask, which exchanges request token and verifier for an access
 * token. Token and secret are saved in default SharedPreferences, then used either for the SDK's
 * OAuth login or, when share data waits in TwitterUtil, to post it.
 */
package com.obdetix.distributors.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.obdetix.api.authext.OAuthMethod;
import com.obdetix.sdk.Session;
import com.obdetix.ui.Dispatcher;
import com.obdetix.ui.PopupActivity;
import com.obdetix.utils.CommonMethod;
import com.obdetix.utils.DialogUtil;

import java.io.Serializable;
import java.util.HashMap;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterLoginActivity extends Dispatcher{
	
	private Activity mActivity;
	/**
	 * Static so the access-token task can read it later; the exchange needs the same request token
	 * that produced the authorization URL.
	 */
	private static RequestToken mRequestToken;
	/**
	 * Request code for the authorization page opened by TwitterAuthenticateTask.
	 */
	static final int TWITTER_OAUTH = 2004;
	@Override
	public void call(Activity activity, Bundle mBundle) {
		
		mActivity=activity;
		new TwitterAuthenticateTask().execute(new String[0]);
		
	}
	
	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// The request code is not checked, so any result is treated as the authorization outcome.
		// A callback without a verifier (authorization denied) drops a waiting share and finishes,
		// as a cancel does.
		if (resultCode == Activity.RESULT_OK) {
			// data is dereferenced, so a RESULT_OK result is expected to carry an intent.
			if (data.hasExtra("oauth_verifier")) {
				String verifier = data.getStringExtra("oauth_verifier");

				if (!TextUtils.isEmpty(verifier)) {
					new TwitterGetAccessTokenTask().execute(verifier);
				} else {
					TwitterUtil.getInstance().setShareInfo(null);
					mActivity.finish();
				}

			} else {
				mActivity.finish();
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// Fail or Cancel
			if (TwitterUtil.getInstance().getShareInfo().size() != 0) {
				TwitterUtil.getInstance().setShareInfo(null);
			}
			mActivity.finish();
		}else{
			mActivity.finish();
		}
	}
	
	class TwitterAuthenticateTask extends AsyncTask<String, Void, RequestToken> {

	        @Override
	        protected void onPostExecute(RequestToken requestToken) {
	        	DialogUtil.hideLoading(mActivity);
	            if (requestToken != null) {
	            	
	                mRequestToken = requestToken;
	                HashMap<String, Serializable> params = new HashMap<String, Serializable>();
	                String url = requestToken.getAuthenticationURL();
	                params.put(TwitterActivity.EXTRA_URL, url);
	                // The authorization URL travels under EXTRA_URL, and the page's result returns
	                // to onActivityResult.
	                PopupActivity.showForResult(mActivity, 60041, params, TWITTER_OAUTH);
	                PopupActivity.setThirdStatus(true);
	            } else {
	                mActivity.finish();
	            }
	        }

	        @Override
	        protected RequestToken doInBackground(String... params) {
	        	DialogUtil.showLoading(mActivity, CommonMethod.getString("WAITING"), false);
	            // A network call, hence in the background; a null token finishes the activity in
	            // onPostExecute.
	            return TwitterUtil.getInstance().getRequestToken();
	        }
	    }
	 
	   class TwitterGetAccessTokenTask extends AsyncTask<String, Void, AccessToken>{
	        @Override
	        protected void onPostExecute(AccessToken accessToken) {
	        	DialogUtil.hideLoading(mActivity);
	            if (accessToken != null) {
	                SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
	                SharedPreferences.Editor editor = mSharedPreferences.edit();

	                editor.putString("PREFERENCE_TWITTER_OAUTH_TOKEN", accessToken.getToken());
	                editor.putString("PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET", accessToken.getTokenSecret());
	                // TwitterShareActivity reads these three keys to rebuild a client for posting.
	                editor.putBoolean("PREFERENCE_TWITTER_IS_LOGINED", true);
	                // commit writes synchronously, so the keys are stored before login or sharing
	                // continues.
	                editor.commit();

	                // An empty share map means a plain login; otherwise login was only needed to
	                // post the waiting share.
	                if (TwitterUtil.getInstance().getShareInfo().size() == 0) {
	                	OAuthMethod.OAuthLogin(mActivity, "twitter", accessToken.getToken(), accessToken.getTokenSecret(), "");
	                } else {
	                    // Perform sharing
	                    TwitterView.share(TwitterUtil.getInstance().getShareInfo());

	                    mActivity.finish();
	                }
	            }
	        }

	        @Override
	        protected AccessToken doInBackground(String... params) {
	        	DialogUtil.showLoading(mActivity, CommonMethod.getString("WAITING"), false);
	            try {
	                Twitter twitter = TwitterUtil.getTwitter();
	                // params[0] is the verifier handed over by onActivityResult.
	                return twitter.getOAuthAccessToken(mRequestToken, params[0]);
	            } catch (TwitterException e) {
	                e.printStackTrace();
	                CommonMethod.runOnUiToast(Session.getCurrentActivity(), CommonMethod.getString("COM_KINGSOFT_DEVICE_NEEDNETWORKCONNECT_NETWORK_ERR"), Toast.LENGTH_SHORT);
	            }catch (Exception e) {
	            	CommonMethod.runOnUiToast(mActivity, e.getMessage(), Toast.LENGTH_SHORT);
				}
	             // Reached only after an exception; onPostExecute then receives null and only
	             // hides the dialog.
	             mActivity.finish();
	             return null;
	        }
	        
	    }

	
	@Override
	public void setWebInterface(PopupActivity.WebHeaderInterface mHeaderInterface,String currentUrl) {
		

	}

}
