/*
 * Stand-in for the Facebook SDK's AppInviteDialog. It can show once the SDK is set up; show opens
 * Facebook's invite screen (intent action ACTION_INVITE) for a result: RESULT_OK
 * is an invite (the result's extras are its data), RESULT_CANCELED a cancel, anything else an
 * error (its "error" extra).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    public static final String ACTION_INVITE = "com.facebook.stub.INVITE";
    public static final int REQUEST_CODE = 0xFB03;

    private final Activity activity;

    public AppInviteDialog(Activity activity) {
        this.activity = activity;
    }

    public static class Result {
        private final Bundle data;

        public Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }

    public static boolean canShow() {
        return FacebookSdk.isInitialized();
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManager.Impl) callbackManager).handlers.put(REQUEST_CODE, new CallbackManager.ResultHandler() {
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Result(data == null ? new Bundle() : data.getExtras()));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException(data == null ? "invite failed" : data.getStringExtra("error")));
                }
            }
        });
    }

    public void show(AppInviteContent content) {
        Intent intent = new Intent(ACTION_INVITE).putExtra("applink_url", content.applinkUrl)
                .putExtra("preview_image_url", content.previewImageUrl);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
