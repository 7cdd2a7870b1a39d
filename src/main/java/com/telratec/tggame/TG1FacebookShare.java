/*
 * Connects Unity scripts to the Facebook SDK for liking a page, sharing a link and sending app
 * invites. A static initializer runs once, when the class is first used. It initializes the SDK
 * against Unity's current activity and builds the share and invite dialogs. Each dialog reports
 * its outcome to the Unity object "TG1FacebookShare" as the string "success", "cancel" or "error".
 * The initializer also adds handlers to MainActivity's result, resume and pause lists. Those
 * handlers pass activity results to the callback managers and mark the app active or inactive for
 * event logging.
 */
package com.telratec.tggame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;
import com.unity3d.player.UnityPlayer;

public class TG1FacebookShare {
    /**
     * The two managers are shared by the dialogs built below and by the activity-result handler,
     * which passes every result to both.
     */
    private static CallbackManager shareCallbackManager;
    private static CallbackManager inviteCallbackManager;
    private static AppInviteDialog appInviteDialog;
    private static ShareDialog shareDialog;

    static{
        // The activity must already exist when the class loads, because SDK initialization and
        // both dialogs are bound to it.
        Activity activity = GetUnityActivity();
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize (activity);
        }

        shareCallbackManager = CallbackManager.Factory.create();
        inviteCallbackManager = CallbackManager.Factory.create();

        appInviteDialog = new AppInviteDialog(activity);
        // Unity receives invite outcomes through OnInviteCallback. Only this callback reports
        // them, since Invite itself returns only whether the dialog could be shown.
        appInviteDialog.registerCallback(inviteCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                Log.i("Facebook.Invite", String.format("Facebook invite result: %s", result.getData()));
                Log.i("Facebook.Invite", String.format("Facebook invite result: %s", result.toString()));
                UnityPlayer.UnitySendMessage("TG1FacebookShare", "OnInviteCallback", "success");
            }

            @Override
            public void onCancel() {
                Log.i("Facebook.Invite", "onCancel!");
                UnityPlayer.UnitySendMessage("TG1FacebookShare", "OnInviteCallback", "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("Facebook.Invite", error.getMessage());
                UnityPlayer.UnitySendMessage("TG1FacebookShare", "OnInviteCallback", "error");
            }
        });

        // Passed with the share callback so that results from the share dialog come back under
        // this request code.
        int requestCode = 23110388;
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(shareCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.i("Facebook.Link", String.format("Facebook link result: %s", result.getPostId()));
                UnityPlayer.UnitySendMessage("TG1FacebookShare", "OnLinkCallback", "success");
            }

            @Override
            public void onCancel() {
                Log.i("Facebook.Link", "onCancel!");
                UnityPlayer.UnitySendMessage("TG1FacebookShare", "OnLinkCallback", "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("Facebook.Link", error.getMessage());
                UnityPlayer.UnitySendMessage("TG1FacebookShare", "OnLinkCallback", "error");
            }
        }, requestCode);


        // Without this forwarding neither manager sees a result, so no callback fires and Unity
        // never gets a Link or Invite message.
        MainActivity.activityResultCallbacks.add(new MainActivity.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                shareCallbackManager.onActivityResult(requestCode, resultCode, data);
                inviteCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        });

        // Activation on resume is paired with deactivation on pause below, so event logging
        // follows the app's foreground time.
        MainActivity.onResumeCallbacks.add(new MainActivity.Callback() {
            @Override
            public void onCallback() {
                AppEventsLogger.activateApp(UnityPlayer.currentActivity);
            }
        });

        MainActivity.onPauseCallbacks.add(new MainActivity.Callback() {
            @Override
            public void onCallback() {
                AppEventsLogger.deactivateApp(UnityPlayer.currentActivity);
            }
        });
    }

    /**
     * Reads Unity's activity on each call, so later calls may get a different activity than the
     * one the dialogs were built with.
     */
    public static Activity GetUnityActivity(){
        return UnityPlayer.currentActivity;
    }

    /**
     * Adds a standard inline Like button for the page to the activity's content, on the UI thread.
     * It reports "success" as soon as the view is handed over, not when the user likes the page.
     */
    public static  boolean Like(String pageUrl){
        Log.i("FacebookShare", String.format("PageUrl: %s", pageUrl));
        final Activity activity = GetUnityActivity();
        final LikeView likeView = new LikeView(activity);
        likeView.setLikeViewStyle(LikeView.Style.STANDARD);
        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);

        likeView.setObjectIdAndType(pageUrl,
                LikeView.ObjectType.PAGE);
        likeView.setVisibility(View.VISIBLE);

        // The view is added on the UI thread because Unity calls this method from another thread.
        // Each call adds one more LikeView, and nothing here ever removes one.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.addContentView(likeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        });

        UnityPlayer.UnitySendMessage("TG1FacebookShare", "OnLikeCallback", "success");
        return true;
    }

    public static boolean Link(String pageUrl){
        Log.i("FacebookShare", String.format("PageUrl: %s", pageUrl));
        boolean result = true;
        // When the dialog cannot be shown, the method returns false and sends no OnLinkCallback
        // message to Unity.
        if(ShareDialog.canShow(ShareLinkContent.class)) {
            final ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(pageUrl))
                    .build();

            // Returns before the user acts; the outcome arrives later through the activity result
            // and the share callback above.
            shareDialog.show(content);
        } else {
            Log.e("FacebookShare", "Cannot open share dialog!");
            result = false;
        }
        return result;
    }

    public static boolean Invite(String appUrl, String previewImageUrl){
        Log.i("FacebookShare", String.format("AppUrl: %s, ImageUrl: %s", appUrl, previewImageUrl));
        boolean result = true;
        // As in Link, a false return is the only signal here, and no OnInviteCallback message is
        // sent.
        if(AppInviteDialog.canShow()){
            AppInviteContent content = new AppInviteContent.Builder()
                    .setPreviewImageUrl(previewImageUrl)
                    .setApplinkUrl(appUrl)
                    .build();

            appInviteDialog.show(content);
        }else{
            Log.e("FacebookShare", "Error on invite! cannot show!");
            result = false;
        }
        return result;
    }
}
