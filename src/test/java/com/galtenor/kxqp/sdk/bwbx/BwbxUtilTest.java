/*
 * Robolectric tests of BwbxUtil's background download of game data files into its cache folder.
 * Each test starts a local FileServer on a stub folder and stores its URL as the baseUrl
 * preference, sets or clears the active network, sends BwbxUtil's broadcast actions, and then runs
 * the main looper until the download thread ends. Results are checked through the cached files,
 * the exact order of paths the server was asked for, any dialog shown, and the values left in the
 * excl_lb preference files.
 */
package com.galtenor.kxqp.sdk.bwbx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cdn.FileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BwbxUtilTest {
    /**
     * The two data files the stubs hold under bwbx/; the cache keeps them at the same relative
     * paths.
     */
    private static final String L1 = "Data/level1.pak", L2 = "Data/level2.pak";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context app;
    private FileServer server;
    private File cache;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        network(-1);
        // the first run (Wi-Fi only) finds no network and stops
        BwbxUtil.init(Robolectric.setupActivity(Activity.class), true);
        // Waits for that first run to end, so each test begins with no download running.
        settle();
        cache = new File(BwbxUtil.getCachePath(app));
    }

    @After
    public void tearDown() {
        // Every test calls serve, so server is set by the time this runs.
        server.stop();
    }

    private void serve(String folder) throws Exception {
        server = FileServer.start(0, folder);
        // Points BwbxUtil at the stub server; the value is removed again when a new app version is
        // detected, as one test checks.
        prefs("excl_lb_domain").edit().putString("baseUrl", server.url()).commit();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    private void network(int type) {
        // A negative type leaves no active network; any other type gives a connected network of
        // that ConnectivityManager type.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void send(String action) throws Exception {
        app.sendBroadcast(new Intent(app.getPackageName() + ".action." + action));
        // settle runs the main looper, which delivers the broadcast, and then waits for any
        // download it starts.
        settle();
    }

    /** Runs the main looper until the download thread has ended. */
    private static void settle() throws Exception {
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // Joining for only 10 ms at a time lets work that the download thread posts to the
            // main looper, such as dialogs, run between waits instead of blocking for good.
            BwbxUtil.downloadThread.join(10);
        } while (BwbxUtil.downloadThread.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later(long ms) throws Exception {
        // Advances Robolectric's clock so that delayed posts due within ms fire, such as the
        // DOWNLOAD_ALL_LATER delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    private static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    private static void write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    private void assertCached(String f, boolean cached) throws Exception {
        assertEquals(f, cached, new File(cache, f).exists());
        if (cached) {
            assertArrayEquals(f, read("stubs/cdn/bwbx/" + f), read(cache + "/" + f));
        }
        // A leftover .dload partial file counts as a failure whether or not the file itself is
        // cached.
        assertFalse(new File(cache, f + ".dload").exists());
    }

    /** Holds the request for path until the hook has run. */
    private CountDownLatch hold(String path, Runnable hook) {
        CountDownLatch arrived = new CountDownLatch(1);
        // Handles path on the stub's HTTP server: it marks the request as arrived, runs the hook
        // on the server's thread, then serves the file as usual, so a test can change state while
        // a download is in flight.
        server.http.createContext(path, ex -> {
            arrived.countDown();
            hook.run();
            server.handle(ex);
        });
        return arrived;
    }

    @Test
    public void downloadAllFillsTheCacheOnce() throws Exception {
        serve("stubs/cdn");
        network(ConnectivityManager.TYPE_MOBILE);
        send("DOWNLOAD_ALL");
        assertCached(L1, true);
        assertCached(L2, true);
        assertTrue(prefs("excl_lb_dloadInfo").getBoolean("success", false));
        // A second run after a stored success makes no requests, so the list still holds exactly
        // one request per file.
        send("DOWNLOAD_ALL");
        assertEquals(Arrays.asList("/bwbx/" + L1, "/bwbx/" + L2), server.requests);
    }

    @Test
    public void failuresRetryThenTakeTheBackupPathThenSkip() throws Exception {
        File dir = tmp.getRoot();
        write(new File(dir, "bwbx/" + L2), "bad".getBytes());
        write(new File(dir, "bwbx_bk/" + L2), read("stubs/cdn/bwbx/" + L2));
        serve(dir.getPath());
        network(ConnectivityManager.TYPE_WIFI);
        send("DOWNLOAD_ALL");
        // level1 is on neither path: 3 tries on each, then back to the main path and skipped;
        // level2 fails its MD5 on the main path and comes from the backup path, which is kept
        String m1 = "/bwbx/" + L1, b1 = "/bwbx_bk/" + L1, m2 = "/bwbx/" + L2, b2 = "/bwbx_bk/" + L2;
        assertEquals(Arrays.asList(m1, m1, m1, b1, b1, b1, m2, m2, m2, b2), server.requests);
        assertCached(L1, false);
        assertCached(L2, true);
        assertTrue(prefs("excl_lb_domain").getBoolean("usePathBk", false));
        // One file was skipped, so the run is not recorded as a success.
        assertFalse(prefs("excl_lb_dloadInfo").getBoolean("success", false));
    }

    @Test
    public void cancelStopsBeforeTheNextFileAndLaterRunsAgain() throws Exception {
        serve("stubs/cdn");
        network(ConnectivityManager.TYPE_WIFI);
        // The hook holds level1's request on the server thread until BwbxUtil.cancelDownload
        // becomes true, so the cancel arrives mid-download.
        CountDownLatch arrived = hold("/bwbx/" + L1, () -> {
            while (!BwbxUtil.cancelDownload) {
                Thread.yield();
            }
        });
        // Sent without settle, which would wait on the held download thread; idling the looper
        // only delivers the broadcast.
        app.sendBroadcast(new Intent(app.getPackageName() + ".action.DOWNLOAD_ALL"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(arrived.await(10, TimeUnit.SECONDS));
        send("CANCEL_DOWNLOAD_ALL");
        // The file already being fetched is finished, but level2 is never started.
        assertCached(L1, true);
        assertCached(L2, false);
        assertFalse(prefs("excl_lb_dloadInfo").getBoolean("success", false));

        send("DOWNLOAD_ALL_LATER");
        // Advancing by the later delay starts a new run, which fetches what is still missing and
        // stores success.
        later(BwbxUtil.DOWNLOAD_LATER_DELAY);
        assertCached(L2, true);
        assertTrue(prefs("excl_lb_dloadInfo").getBoolean("success", false));
    }

    @Test
    public void noNetworkStopsAndWifiOnlyAsksTheUser() throws Exception {
        serve("stubs/cdn");
        send("DOWNLOAD_ALL");
        // setUp left no active network, so the run stops before asking the server for anything.
        assertTrue(server.requests.isEmpty());

        network(ConnectivityManager.TYPE_MOBILE);
        send("DOWNLOAD_ALL_LATER");
        later(BwbxUtil.DOWNLOAD_LATER_DELAY);
        // After the later delay on a mobile network no dialog is up yet; only 8 seconds later does
        // the no-Wi-Fi question appear, still with no request sent.
        assertNull(ShadowAlertDialog.getLatestDialog());
        later(8000);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(app.getResources().getIdentifier("bwbx_ask_no_wifi", "string", app.getPackageName())),
                shadowOf(dialog).getMessage().toString());
        assertTrue(server.requests.isEmpty());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Accepting stores 1 in both userClick preferences and lets the run download both files
        // over mobile.
        assertEquals(1, prefs("excl_lb_dloadInfo").getInt("userClickDtype", 0));
        assertEquals(1, prefs("excl_lb_dloadInfo").getInt("userClickCtype", 0));
        assertCached(L1, true);
        assertCached(L2, true);
    }

    @Test
    public void newAppVersionChecksTheCacheAndDropsTheOldBaseUrl() throws Exception {
        serve("stubs/cdn");
        write(new File(cache, L1), "old version".getBytes());
        write(new File(cache, L2), read("stubs/cdn/bwbx/" + L2));
        prefs("excl_lb_dloadInfo").edit().putBoolean("success", true).commit();
        prefs("excl_lb_extractInfo").edit().putString("lastVersionBwbx", "1").commit();
        // The stored version "1" differs from the APK file's modification time, which is stored
        // instead, so the cache is checked: level1 fails and is deleted, level2 is kept, and the
        // saved baseUrl and success flag are dropped. No network is set, so nothing is downloaded
        // again.
        send("DOWNLOAD_ALL");
        assertFalse(new File(cache, L1).exists());
        assertCached(L2, true);
        assertNull(prefs("excl_lb_domain").getString("baseUrl", null));
        assertFalse(prefs("excl_lb_dloadInfo").getBoolean("success", false));
        assertEquals(String.valueOf(new File(app.getPackageResourcePath()).lastModified()),
                prefs("excl_lb_extractInfo").getString("lastVersionBwbx", null));
    }

    @Test
    public void aStoredSuccessWithFilesMissingStartsANewCycle() throws Exception {
        serve("stubs/cdn");
        network(ConnectivityManager.TYPE_MOBILE);
        // a present file is kept without an MD5 check; a leftover partial file is fetched again
        write(new File(cache, L1), "kept".getBytes());
        write(new File(cache, L2 + ".dload"), "partial".getBytes());
        prefs("excl_lb_dloadInfo").edit().putBoolean("success", true).commit();
        // Cleared so that the log count below covers only this run.
        ShadowLog.clear();
        send("DOWNLOAD_ALL");
        assertEquals(Arrays.asList("/bwbx/" + L2), server.requests);
        assertArrayEquals("kept".getBytes(), read(cache + "/" + L1));
        assertCached(L2, true);
        assertEquals(2, ShadowLog.getLogsForTag("GameUtilBuild").size());
        assertTrue(prefs("excl_lb_dloadInfo").getBoolean("success", false));
    }

    @Test
    public void losingWifiInAWifiOnlyRunStopsAndAsksTheUser() throws Exception {
        serve("stubs/cdn");
        network(ConnectivityManager.TYPE_WIFI);
        // While level1's request is held the network switches to mobile, so level1 still completes
        // but the run stops before level2.
        hold("/bwbx/" + L1, () -> network(ConnectivityManager.TYPE_MOBILE));
        send("DOWNLOAD_ALL_LATER");
        later(BwbxUtil.DOWNLOAD_LATER_DELAY);
        assertCached(L1, true);
        assertCached(L2, false);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(app.getResources().getIdentifier("bwbx_ask_wifi_lost", "string", app.getPackageName())),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        // Declining stores 2 in both userClick preferences.
        assertEquals(2, prefs("excl_lb_dloadInfo").getInt("userClickDtype", 0));
        assertEquals(2, prefs("excl_lb_dloadInfo").getInt("userClickCtype", 0));
    }
}
