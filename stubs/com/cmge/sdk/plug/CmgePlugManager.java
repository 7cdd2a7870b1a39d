/*
 * Stand-in for the Cmge customer-service plug-in (a service that can't be had). It prints what it
 * is asked. Init answers later on the main thread: 1 with third switch 0 when a network is up,
 * else 0; showKf prints the customer-service request.
 */
package com.cmge.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class CmgePlugManager {
    private static final String TAG = "CmgePlugManager";
    private static final CmgePlugManager instance = new CmgePlugManager();

    public static CmgePlugManager getInstance() {
        return instance;
    }

    private static void print(String line) {
        System.out.println(TAG + " " + line);
        Log.i(TAG, line);
    }

    public void init(Context context, final String appKey, final CmgeInitResultIml callback) {
        print("init " + appKey);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        final int result = net != null && net.isConnected() ? 1 : 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                print("init result " + result);
                callback.initResult(result, 0);
            }
        });
    }

    public void showKf(Activity activity, String userId, String userAccount, String role, String gameId,
            String gameName, String channelName) {
        print("showKf user=" + userId + " account=" + userAccount + " role=" + role + " game=" + gameId
                + " gameName=" + gameName + " channel=" + channelName);
    }
}
