/*
 * Posts a status update to Twitter from the bundle passed to call and reports the outcome through
 * ActionCallback. A bundle with shareLink takes its shareDescription as the tweet text and builds
 * a twitter4j client from the token and secret that TwitterLoginActivity stored in default
 * SharedPreferences. SendTweetTask posts off the main thread, and its onPostExecute sends a
 * success or failure callback, shows a toast and finishes the activity. An imageUrl bundle only
 * checks that the file exists, and a bundle with neither key is reported as an unknown error.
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

import com.obdetix.ActionCallback;
import com.obdetix.log.KLog;
import com.obdetix.ui.Dispatcher;
import com.obdetix.ui.PopupActivity;
import com.obdetix.utils.CommonMethod;

import java.io.File;
import java.util.HashMap;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

public class TwitterShareActivity extends Dispatcher{
	private Activity mActivity;
	/**
	 * Built by each share from the credentials stored then, so a later login's account posts.
	 */
	private Twitter twitter=null;
	private static String TAG = TwitterShareActivity.class.getSimpleName();

	@Override
	public void call(Activity activity, Bundle mBundle) {
		mActivity=activity;
		// imageUrl is checked first, so a bundle with both keys takes this branch and posts
		// nothing.
		if(!TextUtils.isEmpty(mBundle.getString("imageUrl"))){
	         String imgPath=mBundle.getString("imageUrl");
	         File image = new File(imgPath);
	         if(image.exists())
	         {
	           KLog.debug(TAG, "call", "file exits");
	         }
	         else
	        {
	        	// A missing file is reported with its path and ends the activity.
	        	Toast.makeText(activity, CommonMethod.getString("FILE")+imgPath+CommonMethod.getString("NO_EXIST"), Toast.LENGTH_SHORT).show();                   
    			mActivity.finish();
	        }
	     }
	        
	     else if(!TextUtils.isEmpty(mBundle.getString("shareLink")))
	     {
				mBundle.getString("shareLink");
				// Stays null when shareDescription is absent, which SendTweetTask reports as a
				// failed share even when a link is present.
				String shareDescription = null;
				if(!TextUtils.isEmpty(mBundle.getString("shareName"))){
					mBundle.getString("shareName");
				}
				if(!TextUtils.isEmpty(mBundle.getString("shareDescription"))){
					shareDescription = mBundle.getString("shareDescription");
				}
		        // A client is built only when the logged-in flag is set and both token and secret
		        // are non-empty. Otherwise twitter stays null and the share fails.
		        if(twitter==null)
		    	{
		    		
		    		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		    		boolean  isLoggedIn = mSharedPreferences.getBoolean("PREFERENCE_TWITTER_IS_LOGINED", false);
		    		if(isLoggedIn)
		    		{
		    			String accessToken = mSharedPreferences.getString("PREFERENCE_TWITTER_OAUTH_TOKEN", "");                  
			            String accessTokenSecret = mSharedPreferences.getString("PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET", "");
			            if(!TextUtils.isEmpty(accessToken)&&!TextUtils.isEmpty(accessTokenSecret))
			            {
							AccessToken at = new AccessToken(accessToken,accessTokenSecret);
							twitter = TwitterUtil.getInstance().getTwitterFactory().getInstance(at);
			            	
			            }
		    			
		    		}
		    	}
		        // With a client, the description is posted; without one, null text makes the task
		        // fail before touching the client.
		        if(twitter!=null){           
		           new SendTweetTask().execute(shareDescription); 
		        }else{
		           // No text is sent, so SendTweetTask reports the failure and finishes.
		           new SendTweetTask().execute((String) null);
		        }
	        
	        }else{
	           // Neither imageUrl nor shareLink was given.
	           CommonMethod.runOnUiToast(mActivity, CommonMethod.getString("UNKNOWN_ERROR"), Toast.LENGTH_SHORT);
	           mActivity.finish();
	        }
		
	}

	@Override
	public void setWebInterface(PopupActivity.WebHeaderInterface mHeaderInterface,String currentUrl) {
	}
	
	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {

		// Only results other than OK and cancel that carry data finish the activity; OK and cancel
		// are left alone.
		if(resultCode != Activity.RESULT_CANCELED)
		{
			if(resultCode != Activity.RESULT_OK)
			{
				if(data!=null)
				{
					activity.finish();
				}
			}
		}
	}
	
	class SendTweetTask extends AsyncTask<String, Void, Boolean> {
		
		

        @Override
        protected void onPostExecute(Boolean success) {
        	
        	HashMap<String, String> callbackData=new HashMap<String,String>();
            // The channel tag is sent with both success and failure payloads.
            callbackData.put("extra", "{\"channel\":\"twitter\"}");
            // Success pairs code 1 with callback 12, failure pairs code -1 with callback 13.
            if (success) {
            	
            	callbackData.put("code", "1");
                ActionCallback.setCallback(12, callbackData);
                
                CommonMethod.runOnUiToast(mActivity, CommonMethod.getString("SHARE_SUCCESS"), Toast.LENGTH_SHORT);         
            } else {
                
				callbackData.put("code", "-1");
			    ActionCallback.setCallback(13,callbackData);
			    CommonMethod.runOnUiToast(mActivity, CommonMethod.getString("SHARE_FAIL"), Toast.LENGTH_SHORT);
            }

			// Sent once after whichever branch set its callback data, then the activity finishes
			// either way.
			ActionCallback.sendCallback();
			mActivity.finish();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Null or empty text returns false without a request, so twitter is only
                // dereferenced when text is present.
                if (!TextUtils.isEmpty(params[0])) {
                    twitter.updateStatus(params[0]);
                    return true;
                }
            } catch (TwitterException e) {
                // A failed post also falls through to false.
                e.printStackTrace();
            }
            return false;
        }
    }
	
	
}
