/*
 * Hosts the in-app payment step. call gives the activity an empty transparent layout and opens the
 * active Google distributor's pay view on it. onActivityResult hands the payment flow's result to
 * that distributor's IabHelper.
 */
package com.obdetix.distributors.google;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.android.util.IabHelper;
import com.obdetix.distributors.Google;
import com.obdetix.log.KLog;
import com.obdetix.ui.Dispatcher;
import com.obdetix.ui.PopupActivity;

public class GoogleIAPActivity extends Dispatcher {
	private final String TAG=GoogleIAPActivity.class.getSimpleName();
	

	
	@Override
	public void call(Activity activity, Bundle mBundle) {
		RelativeLayout container = new RelativeLayout(activity);
		GradientDrawable  drawable = new GradientDrawable();
		// Zero alpha makes the container fully transparent, so only the pay view is visible.
		drawable.setColor(Color.parseColor("#00000000"));
		container.setBackgroundDrawable(drawable);
		activity.setContentView(container);	
		Google.getActiveGoogle().activatePayView(activity, null);
	}
	
	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		Google google=Google.getActiveGoogle();
        IabHelper mHelper =google.getHelper();
        // Pass on the activity result to the helper for handling
	    if (data != null && mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
	        KLog.debug(TAG, "onActivityResult", "Google Pay Result.");
	    }
	}

	@Override
	public void setWebInterface(PopupActivity.WebHeaderInterface mHeaderInterface, String currentUrl) {
		
	}
}
