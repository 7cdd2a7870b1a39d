/*
 * Shares either a local image file or a link through the Facebook ShareDialog and reports the
 * outcome through ActionCallback. call picks the mode from the Bundle: a non-empty "imageUrl" is
 * checked first, then "shareLink", and otherwise an error toast closes the activity. Each dialog
 * callback writes a "code" into the shared callbackData map, stores it with
 * ActionCallback.setCallback (12 on success, 13 on cancel or error) and finishes the activity.
 * onActivityResult passes the dialog result to the CallbackManager and then calls
 * ActionCallback.sendCallback.
 */
package com.obdetix.distributors.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.obdetix.ActionCallback;
import com.obdetix.log.KLog;
import com.obdetix.ui.Dispatcher;
import com.obdetix.ui.PopupActivity;
import com.obdetix.utils.CommonMethod;

import java.io.File;
import java.util.HashMap;

public class FacebookShareActivity extends Dispatcher {

    private static String TAG = FacebookShareActivity.class.getSimpleName();

    private CallbackManager callbackManager;
    
    /**
     * Host activity kept so the dialog callbacks can finish it.
     */
    private Activity mActivity;

    private ShareDialog shareDialog;
    
    @Override
    public void call(Activity activity, Bundle mBundle) {
        KLog.debug(TAG, "call", "Start Facebook share.");

        mActivity = activity;
        // Unlike the login screen, the SDK is initialized on every call.
        FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // One map shared by every callback. "extra" starts as a JSON string naming the channel, so
        // a cancel gives {"extra":"{\"channel\":\"facebook\"}","code":"0"}.
        final HashMap<String, String> callbackData = new HashMap<String, String>();
        callbackData.put("extra", "{\"channel\":\"facebook\"}");

        // "imageUrl" is used as a local file path.
        if (!TextUtils.isEmpty(mBundle.getString("imageUrl"))) {
            String filePath = mBundle.getString("imageUrl");
            File file = new File(filePath);
            if (file.exists()) {
                KLog.debug(TAG, "call", "file exits");
                shareDialog = new ShareDialog(mActivity);
                shareDialog.registerCallback(callbackManager,
                        new FacebookCallback<Sharer.Result>() {
                            @Override
                            public void onSuccess(Sharer.Result result) {
                                callbackData.put("code", "1");
                                ActionCallback.setCallback(12,callbackData);
                                mActivity.finish();
                            }

                            @Override
                            public void onCancel() {
                                callbackData.put("code", "0");
                                ActionCallback.setCallback(13, callbackData);
                                mActivity.finish();
                            }

                            @Override
                            public void onError(FacebookException error) {
                                callbackData.put("code", "-1");
                                // On error, "extra" is replaced by the exception message, so the
                                // channel JSON is lost.
                                callbackData.put("extra", error.getMessage());
                                ActionCallback.setCallback(13, callbackData);
                                mActivity.finish();
                            }

                        });

                // The photo is decoded from the file and shown only when the dialog supports photo
                // content.
                if (ShareDialog.canShow(SharePhotoContent.class)) {
                    // decodeFile loads the whole image into memory as a Bitmap.
                    Bitmap image = BitmapFactory.decodeFile(filePath);
                    SharePhoto photo = new SharePhoto.Builder().setBitmap(image)
                            .build();
                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo).build();
                    shareDialog.show(content);
                }

            } else {
                // A missing file shows the FILE + path + NO_EXIST toast and goes back with
                // onBackPressed rather than finish.
                Toast.makeText(mActivity,
                        CommonMethod.getString("FILE") + filePath
                                + CommonMethod.getString("NO_EXIST"),
                        Toast.LENGTH_SHORT).show();
                mActivity.onBackPressed();
            }

        } else if (!TextUtils.isEmpty(mBundle
                .getString("shareLink"))) {
            String shareLink = mBundle.getString("shareLink");
            // Name and description stay null when they are missing or empty, and the builder
            // receives those nulls.
            String shareName = null;
            String shareDescription = null;
            if (!TextUtils.isEmpty(mBundle.getString("shareName"))) {
                shareName = mBundle.getString("shareName");
            }
            if (!TextUtils.isEmpty(mBundle
                    .getString("shareDescription"))) {
                shareDescription = mBundle
                        .getString("shareDescription");
            }

            shareDialog = new ShareDialog(mActivity);
            shareDialog.registerCallback(callbackManager,
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            callbackData.put("code", "1");
                            ActionCallback.setCallback(12,callbackData);
                            mActivity.finish();
                        }

                        @Override
                        public void onCancel() {
                            callbackData.put("code", "0");
                            ActionCallback.setCallback(13, callbackData);
                            mActivity.finish();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            callbackData.put("code", "-1");
                            callbackData.put("extra", error.getMessage());
                            ActionCallback.setCallback(13, callbackData);
                            mActivity.finish();
                        }
                    });
            // The link dialog opens only when the dialog supports link content.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(shareName)
                        .setContentDescription(shareDescription)
                        .setContentUrl(Uri.parse(shareLink)).build();
                shareDialog.show(linkContent);
            }
        } else {
            // Neither "imageUrl" nor "shareLink" given: unknown-error toast and the activity
            // closes.
            Toast.makeText(activity, CommonMethod.getString("UNKNOWN_ERROR"),
                    Toast.LENGTH_SHORT).show();
            mActivity.finish();
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwarding comes first, so the dialog callback has already stored its data with
        // setCallback when sendCallback runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        ActionCallback.sendCallback();
    }

    @Override
    public void setWebInterface(PopupActivity.WebHeaderInterface header, String tag) {

    }
    
}
