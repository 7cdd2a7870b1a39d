/*
 * Stand-in for the Facebook SDK's LoginManager. Login opens the Facebook login screen (intent
 * action ACTION_LOGIN) for a result: RESULT_OK with an "access_token" extra is a login,
 * RESULT_CANCELED a cancel, anything else an error (its "error" extra).
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    public static final int REQUEST_CODE = 0xFB01;

    private static LoginManager instance;
    private AccessToken current;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Only drops the token this stub holds; the SDK's logOut also clears the app-wide current
     * access token and profile.
     */
    public void logOut() {
        current = null;
    }

    /**
     * Starts an activity with action ACTION_LOGIN, not the SDK's own login screen.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).handlers.put(REQUEST_CODE, new CallbackManager.ResultHandler() {
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
                    current = new AccessToken(data.getStringExtra("access_token"));
                    callback.onSuccess(new LoginResult(current));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException(data == null ? "login failed" : data.getStringExtra("error")));
                }
            }
        });
    }
}
