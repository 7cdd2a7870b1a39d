package com.galtenor.kxqp.sdk.bwbx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galtenor.kxqp.sdk.GameUtilBuild;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Background download of the game's resource files. init registers DownloadActionReceiver for its
 * four actions and starts the first DownloadThread. The file list with each file's MD5 ships in
 * assets/bwbx_files.txt (md5sum's format); the domain and the main and backup paths are string
 * settings (bwbx_domain, bwbx_path, bwbx_path_bk). A domain kept under "baseUrl" in excl_lb_domain
 * overrides bwbx_domain until a new app version drops it.
 */
public final class BwbxUtil {
    static final boolean DEBUG = true;
    static final long ERR_HTTP = -1;
    static final long ERR_IO = -2;
    static final long ERR_MD5_MIS = -3;
    static final long ERR_RENAME_FAIL = -4;
    static final int MSG_DOWNLOAD_LATER = 1;
    static final long DOWNLOAD_LATER_DELAY = 10 * 60 * 1000;
    private static final String TAG = "lbplatform BwbxUtil";
    private static final int TIMEOUT = 15000;

    static Context appContext;
    /** The context init was given; an activity there shows the dialogs. */
    static Context uiContext;
    static Handler handler;
    static DownloadThread downloadThread;
    static volatile boolean cancelDownload;
    static final List<String> fileList = new ArrayList<String>();
    static final Map<String, String> fileMd5 = new HashMap<String, String>();
    static int lastFileCount;
    static final int maxRetryCount = 3;
    static int retryCount;
    static final Object lock = new Object();
    static String userDownloadingFile;
    static String autoDownloadingFile;
    static boolean waitingForDownload;
    static boolean usingBackupPath;
    static boolean resetPathAllowed = true;
    static int downloadMode;

    private BwbxUtil() {
    }

    /**
     * Registers the receiver for its four actions and starts the first run. With wifiOnly the run
     * asks the user (message 4) before it uses a network other than Wi-Fi.
     */
    public static void init(final Context context, final boolean wifiOnly) {
        uiContext = context;
        appContext = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                if (msg.what == MSG_DOWNLOAD_LATER) {
                    cancelDownload = false;
                    downloadAll(true);
                } else if (msg.what == 4) {
                    askUser(msg.arg2);
                }
            }
        };
        fileList.clear();
        fileMd5.clear();
        try {
            final BufferedReader in = new BufferedReader(new InputStreamReader(appContext.getAssets().open("bwbx_files.txt"), "UTF-8"));
            for (String line; (line = in.readLine()) != null; ) {
                final String[] md5AndName = line.trim().split("\\s+\\*?", 2);
                if (md5AndName.length == 2) {
                    fileList.add(md5AndName[1]);
                    fileMd5.put(md5AndName[1], md5AndName[0]);
                }
            }
            in.close();
        } catch (IOException e) {
            Log.w(TAG, "no file list", e);
        }
        usingBackupPath = prefs("excl_lb_domain").getBoolean("usePathBk", false);
        final IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"DOWNLOAD_ALL", "DOWNLOAD_ALL_LATER", "CANCEL_DOWNLOAD_ALL", "USER_CLICK"}) {
            filter.addAction(appContext.getPackageName() + ".action." + action);
        }
        appContext.registerReceiver(new DownloadActionReceiver(), filter);
        downloadAll(wifiOnly);
    }

    /** Starts a run unless one is still going. */
    static void downloadAll(final boolean wifiOnly) {
        if (downloadThread != null && downloadThread.isAlive()) {
            Log.d(TAG, "download running");
            return;
        }
        downloadThread = new DownloadThread(wifiOnly);
        downloadThread.start();
    }

    /** Tries again, on Wi-Fi only, after DOWNLOAD_LATER_DELAY. */
    static void downloadLater() {
        handler.removeMessages(MSG_DOWNLOAD_LATER);
        handler.sendEmptyMessageDelayed(MSG_DOWNLOAD_LATER, DOWNLOAD_LATER_DELAY);
    }

    /** Records which dialog (dtype) the user answered and which button (ctype: 1 now, 2 later). */
    static void userClick(final int dtype, final int ctype) {
        Log.d(TAG, "user click dtype=" + dtype + ", ctype=" + ctype);
        prefs("excl_lb_dloadInfo").edit().putInt("userClickDtype", dtype).putInt("userClickCtype", ctype).commit();
    }

    /** Message 4: asks whether to download now without Wi-Fi (dtype 1 at the start, 2 when Wi-Fi is lost). */
    private static void askUser(final int dtype) {
        final DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final int ctype = which == DialogInterface.BUTTON_POSITIVE ? 1 : 2;
                appContext.sendBroadcast(new Intent(appContext.getPackageName() + ".action.USER_CLICK")
                        .putExtra("dtype", dtype).putExtra("ctype", ctype));
                appContext.sendBroadcast(new Intent(appContext.getPackageName()
                        + (ctype == 1 ? ".action.DOWNLOAD_ALL" : ".action.DOWNLOAD_ALL_LATER")));
            }
        };
        new AlertDialog.Builder(uiContext)
                .setMessage(setting(dtype == 2 ? "bwbx_ask_wifi_lost" : "bwbx_ask_no_wifi"))
                .setPositiveButton(setting("bwbx_download_now"), click)
                .setNegativeButton(setting("bwbx_download_later"), click)
                .show();
    }

    static String getCachePath(final Context context) {
        return context.getFilesDir().getPath() + "/bwbx/";
    }

    /** True while a listed file is missing from the cache. */
    static boolean isCacheIncomplete() {
        for (String f : fileList) {
            if (!new File(getCachePath(appContext) + f).exists()) {
                return true;
            }
        }
        return false;
    }

    /** Deletes cached files whose MD5 no longer matches the list. */
    static void checkCache() {
        for (String f : fileList) {
            final String path = getCachePath(appContext) + f;
            if (new File(path).exists() && !checkFileMd5(f, path)) {
                Log.d(TAG, "drop old " + f);
                new File(path).delete();
            }
        }
    }

    /** Forgets the old version's download state, so the new version's cycle starts over. */
    static void clearOldVersionInfo() {
        prefs("excl_lb_dloadInfo").edit().clear().commit();
    }

    static String getBaseUrl() {
        final String domain = prefs("excl_lb_domain").getString("baseUrl", null);
        return (domain != null ? domain : setting("bwbx_domain")) + setting(usingBackupPath ? "bwbx_path_bk" : "bwbx_path");
    }

    static String getFileUrlPath(final String f) {
        return f;
    }

    static void useMainPath() {
        usingBackupPath = false;
    }

    static void useBackupPath() {
        usingBackupPath = true;
    }

    /** Downloads url to path; gives the byte count, or ERR_HTTP or ERR_IO. */
    static long downloadFile(final String path, final String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return ERR_HTTP;
            }
            final File file = new File(path);
            file.getParentFile().mkdirs();
            final InputStream in = conn.getInputStream();
            final OutputStream out = new FileOutputStream(file);
            long length = 0;
            try {
                final byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; length += n) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return length;
        } catch (IOException e) {
            Log.w(TAG, "download " + url + ": " + e);
            return ERR_IO;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** True when the file at path has the MD5 that the list gives for f. */
    static boolean checkFileMd5(final String f, final String path) {
        try {
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            final InputStream in = new FileInputStream(path);
            try {
                final byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    md5.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            final StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(fileMd5.get(f));
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        }
    }

    static void handleDownloadFailed(final long err, final int mode, final String url) {
        Log.w(TAG, "download failed err=" + err + ", mode=" + mode + ", url=" + url);
    }

    static void downloadedProgress() {
        Log.d(TAG, "cache holds " + GameUtilBuild.getFilesCount(new File(getCachePath(appContext)))
                + " files, " + lastFileCount + " before this run");
    }

    static void onDownloadStopped() {
        Log.d(TAG, "download stopped");
        synchronized (lock) {
            autoDownloadingFile = null;
        }
    }

    private static SharedPreferences prefs(final String name) {
        return appContext.getSharedPreferences(name, Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    private static String setting(final String name) {
        return appContext.getString(appContext.getResources().getIdentifier(name, "string", appContext.getPackageName()));
    }
}
