/*
 * Shows the Twitter authorization page in a WebView and returns the OAuth verifier to the caller.
 * call loads the URL passed under EXTRA_URL with JavaScript and DOM storage enabled, and
 * MyWebViewClient keeps navigation inside the WebView. When a navigation reaches the callback URL
 * from TwitterUtil, the verifier query parameter goes into a RESULT_OK intent and the activity
 * finishes, for TwitterLoginActivity.onActivityResult to read.
 */
package com.obdetix.distributors.twitter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdetix.ui.BaseView;
import com.obdetix.ui.Dispatcher;
import com.obdetix.ui.PopupActivity;

public class TwitterActivity extends Dispatcher{
	private Activity mActivity;
	private BaseView baseView;
    /**
     * Key under which TwitterLoginActivity passes the authorization URL.
     */
    public static final String EXTRA_URL = "EXTRA_URL";

	@Override
	public void call(Activity activity, Bundle mBundle) {
		mActivity=activity;
		baseView=new BaseView();
		baseView.setActivity(activity);
		activity.setContentView(baseView.getWebLayout());
		WebView mWebView = baseView.getWebView();
		mWebView.setWebViewClient(new MyWebViewClient());
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setDomStorageEnabled(true);
		Intent i = activity.getIntent();
		// getExtras is dereferenced directly, so the launching intent must carry extras.
		String url = i.getExtras().getString(EXTRA_URL);
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void setWebInterface(PopupActivity.WebHeaderInterface mHeaderInterface,String currentUrl) {
		
		
	}
	
	private class MyWebViewClient extends WebViewClient {

	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {

	            // A contains test rather than equality, so a callback URL with query parameters
	            // still matches; returning true in both branches means other URLs are loaded
	            // explicitly into this same view.
	            if (url.indexOf(TwitterUtil.getCallbackUrl()) > -1) {
	                startCallback(url);
	            } else {
	                view.loadUrl(url);
	            }
	            return true;
	        }
	        
	        @Override
	        public void onPageFinished(WebView view,String url) {
	        	super.onPageFinished(view, url);
	        }

	        @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon){
	        	super.onPageStarted(view, url, favicon);
		    }

	       /*
			 * Reads the OAuth verifier from the callback URL and returns it as the result
			 */
	        private void startCallback(String url) {


	             Uri uri = Uri.parse(url);
	             // Null when the parameter is absent; TwitterLoginActivity treats a null or empty
	             // verifier as a failed login.
	             String verifier = uri.getQueryParameter("oauth_verifier");

	            
	            Intent intent = new Intent();
	            intent.putExtra("oauth_verifier", verifier);
	            mActivity.setResult(Activity.RESULT_OK, intent);
	            mActivity.finish();

	        }

	       
	    }
}
