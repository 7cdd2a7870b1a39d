/*
 * Routes package-prefixed broadcast actions to BwbxUtil: a download-all request clears the shared
 * cancel flag and starts a full download, a later request defers it, and a cancel request only
 * sets the flag that a running download loop checks before each file.
 */
package com.galtenor.kxqp.sdk.bwbx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class DownloadActionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        Log.d("lbplatform BwbxUtil", "action=" + action);
        if (action.equals(BwbxUtil.appContext.getPackageName() + ".action.DOWNLOAD_ALL")) {
            // Cleared first so a cancel left over from an earlier run does not stop the new run at
            // its first file.
            BwbxUtil.cancelDownload = false;
            BwbxUtil.downloadAll(false);
        } else if (action.equals(BwbxUtil.appContext.getPackageName() + ".action.DOWNLOAD_ALL_LATER")) {
            BwbxUtil.downloadLater();
        } else if (action.equals(BwbxUtil.appContext.getPackageName() + ".action.CANCEL_DOWNLOAD_ALL")) {
            BwbxUtil.cancelDownload = true;
        } else if (action.equals(BwbxUtil.appContext.getPackageName() + ".action.USER_CLICK")) {
            BwbxUtil.userClick(intent.getIntExtra("dtype", 0), intent.getIntExtra("ctype", 0));
        }
    }
}
