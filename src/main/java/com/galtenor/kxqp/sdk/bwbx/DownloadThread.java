/*
 * Runs one pass of the background download that fills the BwbxUtil cache directory. It records the
 * cached file count, then uses the package file's modification time as a version stamp: on a
 * change from one stamp to another it checks the cache, clears old version info and drops the
 * stored base URL. A persisted success flag lets a complete cache end the pass early. Otherwise,
 * when the network and the Wi-Fi rule allow, each name in BwbxUtil.fileList is fetched,
 * MD5-checked and renamed into place, with retries, a switch from main to backup path, and
 * coordination with user-driven downloads through BwbxUtil.lock. Cancellation or failure ends in
 * onDownloadStopped.
 */
package com.galtenor.kxqp.sdk.bwbx;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import com.galtenor.kxqp.sdk.GameSdk;
import com.galtenor.kxqp.sdk.GameUtilBuild;
import com.galtenor.kxqp.sdk.SdkSwitchUtil;

import java.io.File;

final class DownloadThread extends Thread {
    /**
     * When true, files are fetched only over Wi-Fi and only if the SHOW_FIRST_DIALOG_ALWAYS_BWBX
     * switch is off; the Wi-Fi condition is checked again before each file.
     */
    final boolean wifiOnly;

    DownloadThread(final boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    @Override
    public final void run() {
        final File f = new File(BwbxUtil.getCachePath(BwbxUtil.appContext));
        // When the cache directory does not exist yet, lastFileCount keeps whatever value it
        // already had.
        if (f.exists()) {
            BwbxUtil.lastFileCount = GameUtilBuild.getFilesCount(f);
            Log.d("lbplatform BwbxUtil", "last count:" + BwbxUtil.lastFileCount);
        }

        // Below Honeycomb MODE_PRIVATE is used; from Honeycomb on MODE_MULTI_PROCESS makes the
        // file be re-read when another process has changed it. The same choice is repeated for
        // every preference file opened here.
        final SharedPreferences extractInfo = BwbxUtil.appContext.getSharedPreferences("excl_lb_extractInfo",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        final String lastVersion = extractInfo.getString("lastVersionBwbx", null);
        // The stamp is the installed package file's last-modified time in milliseconds as a
        // string, so installing a new package changes it; for example a stored "1000" against a
        // current "2000" enters the branch below.
        final String currentVersion = String.valueOf((new File(BwbxUtil.appContext.getPackageResourcePath())).lastModified());
        Log.d("lbplatform BwbxUtil", "lastVersion:" + lastVersion + ", currentVersion:" + currentVersion);
        // The whole version check is skipped when GameSdk reports a VM, so the stored stamp is not
        // updated there.
        if (currentVersion != null && !currentVersion.equals(lastVersion)
                && !GameSdk.isRunningOnVm(BwbxUtil.appContext)) {
            // A null stored stamp is a first run: only the stamp is saved. Only a change from one
            // stored stamp to another checks the cache, clears old version info and removes the
            // saved baseUrl.
            if (lastVersion != null) {
                Log.d("lbplatform BwbxUtil", "check cache");
                BwbxUtil.checkCache();
                BwbxUtil.clearOldVersionInfo();

                BwbxUtil.appContext.getSharedPreferences("excl_lb_domain",
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                        .edit().remove("baseUrl").commit();
            }
            extractInfo.edit().putString("lastVersionBwbx", currentVersion).commit();
        }

        final SharedPreferences downloadInfo = BwbxUtil.appContext.getSharedPreferences("excl_lb_dloadInfo",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // A stored success is trusted only while the cache directory exists and is complete;
        // otherwise both flags are reset, so the start statistic is sent again and the download
        // reruns.
        if (downloadInfo.getBoolean("success", false)) {
            if (new File(BwbxUtil.getCachePath(BwbxUtil.appContext)).exists() && !BwbxUtil.isCacheIncomplete()) {
                Log.d("lbplatform BwbxUtil", "load finished");
                return;
            }
            downloadInfo.edit().putBoolean("downloadStartStatistics", false).commit();
            downloadInfo.edit().putBoolean("success", false).commit();
        }
        // The start statistic (code 1) goes out once per download cycle, even across interrupted
        // passes; the marker is cleared again on success or when a finished cache turns out
        // incomplete.
        if (!downloadInfo.getBoolean("downloadStartStatistics", false)) {
            GameUtilBuild.getIntance().bwbxDownloadStatistics(1);
            downloadInfo.edit().putBoolean("downloadStartStatistics", true).commit();
        }

        final ConnectivityManager connMgr = (ConnectivityManager) BwbxUtil.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        final boolean showFirstDialogAlways = SdkSwitchUtil.getBoolean(BwbxUtil.appContext, "SHOW_FIRST_DIALOG_ALWAYS_BWBX", false);
        // Not connected stops the pass; connected with wifiOnly false downloads on any network;
        // wifiOnly true downloads only on Wi-Fi with the always-dialog switch off; every other
        // connected case goes to the dialog-or-later branch.
        if (info != null && info.isConnected()) {
            if (!wifiOnly || (info.getType() == ConnectivityManager.TYPE_WIFI && !showFirstDialogAlways)) {
                boolean downloadAll = true;
                // downloadAll starts true and turns false on cancel, network loss, a failed rename
                // or exhausted retries; it then decides between recording success and calling
                // onDownloadStopped.
                for (String fileName : BwbxUtil.fileList) {
                    if (BwbxUtil.cancelDownload) {
                        Log.d("lbplatform BwbxUtil", "cancel download");
                        downloadAll = false;
                        break;
                    }

                    // Connectivity is rechecked per file because it can change during a long loop;
                    // losing Wi-Fi in wifiOnly mode replaces any pending message 4 with one whose
                    // arg2 is 2 and ends the loop.
                    NetworkInfo currentInfo = connMgr.getActiveNetworkInfo();
                    if (currentInfo != null && currentInfo.isConnected()) {
                        if (wifiOnly && currentInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                            Log.d("lbplatform BwbxUtil", "wifi not available now");
                            downloadAll = false;
                            BwbxUtil.handler.removeMessages(4);
                            Message msg = BwbxUtil.handler.obtainMessage(4);
                            msg.arg2 = 2;
                            BwbxUtil.handler.sendMessageDelayed(msg, 0);
                            break;
                        }
                    } else {
                        Log.d("lbplatform BwbxUtil", "network not available now");
                        downloadAll = false;
                    }

                    if (BwbxUtil.DEBUG) {
                        Log.d("lbplatform BwbxUtil", "f=" + fileName);
                    }

                    // Each file starts with the full retry budget; retryCount is shared static
                    // state, decremented under BwbxUtil.lock below.
                    BwbxUtil.retryCount = BwbxUtil.maxRetryCount;
                    // Data is written to the file name plus ".dload" and moved later; cutting at
                    // the last dot gives the final path, e.g. the cache path plus "res.pak.dload"
                    // becomes the cache path plus "res.pak".
                    String downloadPath = new StringBuffer(BwbxUtil.getCachePath(BwbxUtil.appContext)).append(fileName).append(".dload").toString();
                    File f_download = new File(downloadPath);
                    File f_dst_file = new File(downloadPath.substring(0, downloadPath.lastIndexOf('.')));
                    // A file already at its final path counts as done and is not checked again; a
                    // leftover partial .dload is deleted before a fresh download.
                    if (!f_dst_file.exists()) {
                        if (f_download.exists()) {
                            f_download.delete();
                        }
                        synchronized (BwbxUtil.lock) {
                            // skip the file that is already being downloaded elsewhere
                            if (fileName.equals(BwbxUtil.userDownloadingFile)) {
                                continue;
                            }
                            // Claimed under the same lock that guards userDownloadingFile, so this
                            // thread and the user-download side can each see which file the other
                            // has.
                            BwbxUtil.autoDownloadingFile = fileName;
                        }
                        // The URL is the current base URL plus the file's relative path; within
                        // this file's attempts it is rebuilt only when the backup path is chosen.
                        String url = new StringBuffer(BwbxUtil.getBaseUrl()).append(BwbxUtil.getFileUrlPath(fileName)).toString();

                        while (true) {
                            // A positive length is a completed download; a positive length whose
                            // MD5 check fails is replaced by ERR_MD5_MIS before the success test
                            // below.
                            long length = BwbxUtil.downloadFile(downloadPath, url);
                            if (length > 0 && !BwbxUtil.checkFileMd5(fileName, downloadPath)) {
                                length = BwbxUtil.ERR_MD5_MIS;
                            }
                            if (BwbxUtil.DEBUG) {
                                Log.d("lbplatform BwbxUtil", "auto download " + fileName + " length=" + length);
                            }
                            if (length > 0) {
                                // The return value of renameTo is not used; the result is judged
                                // by whether the final file exists afterwards.
                                f_download.renameTo(f_dst_file);

                                if (!f_dst_file.exists()) {
                                    Log.d("lbplatform BwbxUtil", "rename file failed: " + f_dst_file.getPath());
                                    BwbxUtil.handleDownloadFailed(BwbxUtil.ERR_RENAME_FAIL, BwbxUtil.downloadMode, url);
                                    downloadAll = false;
                                } else {
                                    BwbxUtil.downloadedProgress();
                                }
                                // After each finished file, one thread waiting on BwbxUtil.lock
                                // with waitingForDownload set is woken, whether or not the rename
                                // worked.
                                synchronized (BwbxUtil.lock) {
                                    if (BwbxUtil.waitingForDownload) {
                                        BwbxUtil.lock.notify();
                                    }
                                }
                                break;
                            } else {
                                BwbxUtil.handleDownloadFailed(length, BwbxUtil.downloadMode, url);
                            }
                            // While retries remain the same URL is tried again. When they run out
                            // on the main path, the backup path is chosen with a fresh budget and
                            // saved as usePathBk; when they run out on the backup path, the main
                            // path is restored if resetPathAllowed, and the file is skipped. With
                            // maxRetryCount 3 that is at most three attempts on each path, six in
                            // all.
                            synchronized (BwbxUtil.lock) {
                                BwbxUtil.retryCount--;

                                if (BwbxUtil.retryCount > 0) {
                                    continue;
                                }
                                if (BwbxUtil.usingBackupPath && BwbxUtil.resetPathAllowed) {
                                    BwbxUtil.useMainPath();
                                    BwbxUtil.appContext.getSharedPreferences("excl_lb_domain",
                                            Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                                            .edit().remove("usePathBk").commit();
                                } else if (!BwbxUtil.usingBackupPath) {
                                    // retry the same file from the backup path
                                    BwbxUtil.useBackupPath();
                                    url = new StringBuffer(BwbxUtil.getBaseUrl()).append(BwbxUtil.getFileUrlPath(fileName)).toString();
                                    BwbxUtil.appContext.getSharedPreferences("excl_lb_domain",
                                            Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                                            .edit().putBoolean("usePathBk", true).commit();
                                    BwbxUtil.retryCount = BwbxUtil.maxRetryCount;
                                    continue;
                                }

                                Log.d("lbplatform BwbxUtil", "auto dload failed, skip " + fileName);
                                downloadAll = false;
                                break;
                            }
                        }
                    }
                }

                // Full success persists the success flag, sends statistic code 2 and clears the
                // start marker, so a later cycle reports a new start.
                if (downloadAll) {
                    Log.d("lbplatform BwbxUtil", "load finish");
                    downloadInfo.edit().putBoolean("success", true).commit();
                    GameUtilBuild.getIntance().bwbxDownloadStatistics(2);
                    downloadInfo.edit().putBoolean("downloadStartStatistics", false).commit();
                } else {
                    BwbxUtil.onDownloadStopped();
                }
            } else {
                Log.d("lbplatform BwbxUtil", "wifi not available");
                BwbxUtil.onDownloadStopped();
                // Message 4 with arg2 = 1 is posted after 8 seconds, replacing any pending one,
                // when the connection is not Wi-Fi and SHOW_FIRST_DIALOG_WITHOUT_WIFI_BWBX is on
                // (default true), or when the always switch is on; otherwise the download is
                // deferred with downloadLater.
                final boolean showFirstDialogWithoutWifi = SdkSwitchUtil.getBoolean(BwbxUtil.appContext, "SHOW_FIRST_DIALOG_WITHOUT_WIFI_BWBX", true);
                if (((info.getType() != ConnectivityManager.TYPE_WIFI && showFirstDialogWithoutWifi)
                        || showFirstDialogAlways)) {
                    BwbxUtil.handler.removeMessages(4);
                    Message msg = BwbxUtil.handler.obtainMessage(4);
                    msg.arg2 = 1;
                    BwbxUtil.handler.sendMessageDelayed(msg, 8000);
                } else {
                    BwbxUtil.downloadLater();
                }
            }
        } else {
            // With no active connection the pass ends without posting any message.
            Log.d("lbplatform BwbxUtil", "network not available");
            BwbxUtil.onDownloadStopped();
        }
    }
}
