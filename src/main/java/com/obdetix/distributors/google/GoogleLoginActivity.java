/*
 * Signs a user in through Google Plus and passes the resulting OAuth access token to the SDK's
 * login. call shows a loading dialog and starts connecting a GoogleApiClient with the Plus scopes,
 * and the client then reports to onConnected or onConnectionFailed. A resolvable failure launches
 * its resolution under RC_SIGN_IN, and onActivityResult reconnects when that returns. Once
 * connected, GetIdTokenTask fetches a token off the main thread, and its onPostExecute either
 * calls OAuthMethod.OAuthLogin or shows a failure toast and finishes.
 */
package com.obdetix.distributors.google;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.obdetix.api.authext.OAuthMethod;
import com.obdetix.log.KLog;
import com.obdetix.sdk.Session;
import com.obdetix.ui.BaseView;
import com.obdetix.ui.Dispatcher;
import com.obdetix.ui.PopupActivity;
import com.obdetix.utils.CommonMethod;
import com.obdetix.utils.DialogUtil;

import java.io.IOException;

public class GoogleLoginActivity extends Dispatcher implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	/**
	 * Set in call; every callback and the token task use it, so call must run before any of them.
	 */
	private Activity mActivity=null;
	private BaseView baseView;
	private static String TAG = GoogleLoginActivity.class.getSimpleName();
	/**
	 * Request code for the connection resolution; onActivityResult reconnects only for this code.
	 */
	private static final int RC_SIGN_IN = 0;
	/**
	 * Set once a resolution intent is launched, so a later connection failure (the resolution
	 * cancelled or not enough) ends the login instead of launching a second one.
	 */
	private boolean mIntentInProgress = false;
    /**
     * Created in call; onPause and onActivityResult dereference it without a null check.
     */
    private GoogleApiClient mGoogleApiClient;
    
	@Override
	public void call(Activity activity, Bundle mBundle) {
		mActivity = activity;
		baseView=new BaseView();
		baseView.setActivity(mActivity);
		mActivity.setContentView(baseView.getWebLayout());
		PopupActivity.setThirdStatus(true);
		KLog.debug(TAG, "call", "Google Plus Login Start");
		// This dialog is hidden either when onConnectionFailed gives up or in
		// GetIdTokenTask.onPostExecute.
		DialogUtil.showLoading(mActivity, CommonMethod.getString("LOADING"), true);
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API)
                .addScope(new Scope("https://www.googleapis.com/auth/plus.login"))            
                .addScope(new Scope("https://www.googleapis.com/auth/plus.me")).build();
		mGoogleApiClient.connect();
	}
	

	@Override
	public void onPause() {
	    // Only an established connection is dropped; a connect still in progress is left alone.
	    if (mGoogleApiClient.isConnected()) {
	    	mGoogleApiClient.disconnect();
	    }
	}
	
	@Override
	public void onActivityResult(Activity activity, int requestCode,int resultCode, Intent data) {
		KLog.debug(TAG, "onActivityResult","onActivityResult("+requestCode+","+resultCode+","+data+")");
	    if (requestCode == RC_SIGN_IN) {
	    	// Connecting only when no attempt is pending keeps two attempts from overlapping.
	    	if (!mGoogleApiClient.isConnecting()){
	    		mGoogleApiClient.connect();
	    	}
	    }
	}
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// A failure without a resolution, or one after the resolution was tried, ends the login.
		if (!mIntentInProgress && result.hasResolution()) {
	      try {
	        // Set before launching, so a failure reported after the resolution returns falls to
	        // the else branch and ends the login.
	        mIntentInProgress = true;
	        mActivity.startIntentSenderForResult(result.getResolution().getIntentSender(),RC_SIGN_IN, null, 0, 0, 0);
	      } catch (IntentSender.SendIntentException e) {
	        // The resolution could not be sent, so the flag is cleared and connect is retried,
	        // which may bring another resolution attempt.
	        mIntentInProgress = false;
	        mGoogleApiClient.connect();
	      }
	    } else {
	      DialogUtil.hideLoading(mActivity);
	      Toast.makeText(mActivity, CommonMethod.getString("COM_GOOGLE_AUTH_FAIL"), Toast.LENGTH_SHORT).show();
	      mActivity.finish();
	    }
	}
	@Override
	public void onConnected(Bundle connectionHint) {
		Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
		if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
            currentPerson.getDisplayName();
            currentPerson.getImage();
        }
		
		// GoogleAuthUtil.getToken blocks, so it runs in an AsyncTask instead of this callback.
		new GetIdTokenTask().execute();
	}

	private void onSignOutClicked() {
	    if (mGoogleApiClient.isConnected()) {
	      Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
	      mGoogleApiClient.disconnect();
	    }
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		
	}
	
	private class GetIdTokenTask extends AsyncTask<Void,Void,String> {
	    @Override
	    protected String doInBackground(Void... params) {
	    	String accessToken = null;
			int REQUEST_AUTHORIZATION = 1243;
			// The account name comes from the connected client, so this task only makes sense
			// after onConnected.
			String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
			Log.d(TAG, "The accountName is-->"+accountName);
			// Prefixed with oauth2: below, this requests an access token for the plus.login scope
			// only.
			String scope = "https://www.googleapis.com/auth/plus.login ";
			try {
				accessToken = GoogleAuthUtil.getToken(mActivity,accountName, "oauth2:" + scope);	    		  
				
			} catch (IOException e) {
				Log.e(TAG, "Error retrieving ID token.", e);
			}catch (UserRecoverableAuthException e) {
				// The user must grant access first; the consent screen is started with request
				// code 1243, which onActivityResult does not match, and this run still returns
				// null.
				mActivity.startActivityForResult(e.getIntent(),REQUEST_AUTHORIZATION);
			} catch (GoogleAuthException e) {
				Log.e(TAG, "Error retrieving ID token.", e);
			}catch(IllegalArgumentException iae){
				// The toast must be shown on the UI thread, so it is posted to the session's
				// current activity.
				Session.getCurrentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run(){
						Toast.makeText(Session.getCurrentActivity(), CommonMethod.getString("COM_KINGSOFT_CONTACT_PERMISSION_FAIL"), Toast.LENGTH_LONG).show();
					}
				});
				
				
	    	}
	      // Null on every exception path, which onPostExecute reports as failure.
	      return accessToken;
	    }

	    @Override
	    protected void onPostExecute(String token) {
	    	DialogUtil.hideLoading(mActivity);
	    	// TextUtils.isEmpty treats null and empty alike, so any failure above ends in the else
	    	// branch.
	    	if(!TextUtils.isEmpty(token)){
			    // Only the access token is passed; the two remaining arguments are empty.
			    OAuthMethod.OAuthLogin(mActivity, "Google", token,"","");
			} else{
				
				Toast.makeText(Session.getCurrentActivity(), CommonMethod.getString("COM_GOOGLE_AUTH_FAIL"), Toast.LENGTH_SHORT).show();
				mActivity.finish();
			}
	    }
	}

	@Override
	public void setWebInterface(PopupActivity.WebHeaderInterface mHeaderInterface,String currentUrl) {
		
	}
	
}
