/*
 * Facebook integration kept as a single shared instance with a static current Activity, where
 * login and share first check the network and show an error dialog when it is down; pay, logout
 * and init have empty bodies.
 */
package com.obdetix.distributors;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.obdetix.distributors.facebook.FacebookView;
import com.obdetix.pay.PayRequest;
import com.obdetix.sdk.Session;
import com.obdetix.utils.AndroidUtil;
import com.obdetix.utils.CommonMethod;
import com.obdetix.utils.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Facebook extends Distributors {

	private static Activity mActivity;
    private static Facebook _instance = null;
    
    /**
     * Creates the instance only on the first call, but overwrites the static Activity on every
     * call, so the latest caller's Activity is used.
     */
    public static Facebook getInstance(Activity mActivity) {
    	if (_instance == null) {
    		_instance = new Facebook();
    	}
    	Facebook.mActivity = mActivity;
    	return _instance;
    }
    
    public static Activity getCurrentActivity(){
    	return Facebook.mActivity;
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
	    	// Makes this object the shared instance, so later getInstance calls return whichever
	    	// object last logged in.
	    	_instance = this;
	    	// mActivity must already be set through getInstance, since its application context is
	    	// used to initialize the SDK.
	    	if (!FacebookSdk.isInitialized()) {
				FacebookSdk.sdkInitialize(Facebook.mActivity.getApplicationContext());
				// Runs only on the first SDK initialization and clears any leftover login before
				// FacebookView starts a new one.
				LoginManager.getInstance().logOut();
	    	}
	    	FacebookView.login();
		}
	}

	@Override
	public void logout() {
	}
	
	/**
	 * Unlike login, it does not check the SDK or login state before handing cpInfo to
	 * FacebookView.
	 */
	public void share(HashMap<String, Object> cpInfo){
		if (!AndroidUtil.isNetworkConnected(Session.getCurrentContext())) {// 检查网络连接
			DialogUtil.error("Error", CommonMethod.getString("COM_KINGSOFT_DEVICE_NEEDNETWORKCONNECT_NETWORK_SURE"));
		} else {
			FacebookView.share(cpInfo);
		}
	}
	
}
