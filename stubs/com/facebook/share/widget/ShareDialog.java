/*
 * Stand-in for the Facebook SDK's ShareDialog. show opens the Facebook share screen (intent action
 * ACTION_SHARE) for a result: RESULT_OK with a "post_id" extra is a share, RESULT_CANCELED a
 * cancel, anything else an error (its "error" extra).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public static final String ACTION_SHARE = "com.facebook.stub.SHARE";
    public static final int REQUEST_CODE = 0xFB02;

    private final Activity activity;
    private int requestCode = REQUEST_CODE;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always true here, for any content type; the SDK's answer depends on what the device can
     * show.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback, int requestCode) {
        this.requestCode = requestCode;
        registerCallback(callbackManager, callback);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).handlers.put(requestCode, new CallbackManager.ResultHandler() {
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("post_id")) {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException(data == null ? "share failed" : data.getStringExtra("error")));
                }
            }
        });
    }

    /**
     * Only link content adds extras; photo content opens the share screen with no photos, unlike
     * the SDK.
     */
    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.putExtra("title", link.title).putExtra("description", link.description)
                    .putExtra("url", String.valueOf(link.url));
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
