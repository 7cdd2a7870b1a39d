/*
 * Twitter integration kept as a single shared instance with a static current Activity, where login
 * and share check the network first and logout clears the stored OAuth token, secret and login
 * flag from default SharedPreferences. When share runs without a login session, it stores the
 * share info in TwitterUtil and starts login. pay and init have empty bodies.
 */
package com.obdetix.distributors;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obdetix.distributors.twitter.TwitterUtil;
import com.obdetix.distributors.twitter.TwitterView;
import com.obdetix.pay.PayRequest;
import com.obdetix.sdk.Session;
import com.obdetix.utils.AndroidUtil;
import com.obdetix.utils.CommonMethod;
import com.obdetix.utils.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Twitter extends Distributors {
	
	private static Activity mActivity;
	private static Twitter _instance = null;

	public Twitter() {
		
	}
	
    /**
     * Creates the instance only once but replaces the static Activity on every call.
     */
    public static Twitter getInstance(Activity mActivity){
    	if (_instance == null) {
    		_instance = new Twitter();
    	}
    	Twitter.mActivity = mActivity;
    	return _instance;
    }
    
    public static Activity getCurrentActivity(){
    	return Twitter.mActivity;
    }
	
	@Override
	public Distributors init(HashMap<String, Object> dInfo) {

		return null;
	}

	@Override
	public void pay(ArrayList<PayRequest> payRequest) {
	}

	@Override
	public void login() {
		if (!AndroidUtil.isNetworkConnected(Session.getCurrentContext())) {// 检查网络连接
			DialogUtil.error("Error", CommonMethod.getString("COM_KINGSOFT_DEVICE_NEEDNETWORKCONNECT_NETWORK_SURE"));
		} else {
	    	// Makes this object the shared instance, so getInstance later returns it.
	    	_instance = this;
	    	TwitterView.login();
		}
	}

	@Override
	public void logout() {
		// Uses the preference file for the current Session context, so the keys written here must
		// match the ones the login code stores.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Session.getCurrentContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("PREFERENCE_TWITTER_OAUTH_TOKEN", null);
		editor.putString("PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET", null);
		editor.putBoolean("PREFERENCE_TWITTER_IS_LOGINED", false);
		// commit writes synchronously, so the cleared values are stored by the time logout
		// returns.
		editor.commit();
	}

	public void share(HashMap<String, Object> cpInfo){
		if (!AndroidUtil.isNetworkConnected(Session.getCurrentContext())) {// 检查网络连接
			DialogUtil.error("Error", CommonMethod.getString("COM_KINGSOFT_DEVICE_NEEDNETWORKCONNECT_NETWORK_SURE"));
		} else {
			// Without a session, cpInfo is stored in TwitterUtil and login starts instead of a
			// share being sent now.
			if(!TwitterView.isLoginSession()){
				TwitterUtil.getInstance().setShareInfo(cpInfo);
				login();
			}else{
				TwitterView.share(cpInfo);
				// Clears the stored share info after the share has been passed to TwitterView.
				TwitterUtil.getInstance().setShareInfo(null);
			}
		}
	}
}
