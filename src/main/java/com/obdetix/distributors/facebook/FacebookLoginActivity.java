/*
 * Runs a Facebook login inside a popup dispatcher and passes the access token to
 * OAuthMethod.OAuthLogin under the "facebook" provider. call creates a CallbackManager, logs out
 * any cached session, starts a read-permission login and registers the result callback.
 * onActivityResult feeds the login result into that same CallbackManager, so call must run first.
 * Both cancel and error show a toast and finish the host activity.
 */
package com.obdetix.distributors.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obdetix.api.authext.OAuthMethod;
import com.obdetix.log.KLog;
import com.obdetix.ui.Dispatcher;
import com.obdetix.ui.PopupActivity;
import com.obdetix.utils.CommonMethod;

import java.util.Arrays;
import java.util.List;

public class FacebookLoginActivity extends Dispatcher {

    private static String TAG = FacebookLoginActivity.class.getSimpleName();

    /**
     * Read permissions requested on every login.
     */
    private final List<String> permissions = Arrays.asList("user_photos");

    private CallbackManager callbackManager;

    private AccessToken accessToken;

    @Override
    public void setWebInterface(PopupActivity.WebHeaderInterface mHeaderInterface, String account) {

    }

    @Override
    public void call(final Activity mActivity, Bundle mBundle) {
        KLog.debug(TAG, "call", "facebook login with permissions :"
                + permissions.toString());

        // The SDK is initialized only once per process.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        }
        callbackManager = CallbackManager.Factory.create();
        // Logging out first makes each call ask again instead of reusing a cached token.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(mActivity,
                permissions);
        // The callback is registered after login starts; the result arrives later through
        // onActivityResult, so it is in place by then.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        KLog.debug(TAG, "call", "facebook login success.");
                        accessToken = loginResult.getAccessToken();
                        // The token goes to OAuthLogin with two empty trailing arguments; this
                        // activity is not finished here.
                        OAuthMethod.OAuthLogin(mActivity, "facebook",
                                accessToken.getToken(), "", "");
                    }

                    @Override
                    public void onCancel() {
                        KLog.debug(TAG, "call", "facebook login cancel.");
                        CommonMethod.runOnUiToast(mActivity,
                                CommonMethod.getString("COM_FACEBOOK_LOGIN_FAIL"),
                                Toast.LENGTH_SHORT);
                        mActivity.finish();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        KLog.debug(TAG, "call", error.toString());
                        CommonMethod.runOnUiToast(mActivity,
                                CommonMethod.getString("COM_FACEBOOK_LOGIN_FAIL"),
                                Toast.LENGTH_SHORT);
                        mActivity.finish();
                    }
                });
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
