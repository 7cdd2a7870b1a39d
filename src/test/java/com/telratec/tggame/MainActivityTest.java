/*
 * Robolectric tests that drive MainActivity and check what it leaves behind: notifications,
 * intents started for NotificationService, registered receivers, log lines, files and messages
 * queued on UnityPlayer. Each test launches a fresh activity after clearing the static message and
 * callback lists, so nothing from an earlier test leaks in. Scheduled notifications travel
 * activity → started-service intent → deliver() → one shared NotificationService, whose polling
 * thread is stopped so that the test decides when DoNext runs. After each test, any service that
 * was built is destroyed.
 */
package com.telratec.tggame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.share.widget.LikeView;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Application app;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * Built lazily by the first deliver() call; a test may also replace it to simulate a restart.
	 */
	private NotificationService service;

	@Before
	public void launch() {
		app = RuntimeEnvironment.getApplication();
		// These static lists outlive one activity, so entries from a previous test would otherwise
		// still be present. setup() then runs the full launch sequence up to a resumed, visible
		// activity.
		UnityPlayer.messages.clear();
		MainActivity.onResumeCallbacks.clear();
		MainActivity.onPauseCallbacks.clear();
		MainActivity.activityResultCallbacks.clear();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void stopService() {
		if (service != null) service.onDestroy();
	}

	/** A started service whose polling is done by the test (DoNext), not by its thread. */
	private NotificationService newService() throws InterruptedException {
		// create() starts the service's own polling thread. Interrupting it and joining waits
		// until that thread has exited, so only explicit DoNext calls post notifications and the
		// counts stay predictable.
		NotificationService s = Robolectric.buildService(NotificationService.class).create().get();
		s.threadinstance.interrupt();
		s.threadinstance.join();
		return s;
	}

	/** Hands the intents the activity started to the notification service, as Android would. */
	private List<Intent> deliver() throws InterruptedException {
		if (service == null) service = newService();
		List<Intent> started = new ArrayList<Intent>();
		// Each getNextStartedService call removes the intent it returns, so the loop drains the
		// queue. Each intent gets the current list size as its startId before it is added: the
		// first gets 0, the next 1, and so on.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; started.add(i)) {
			service.onStartCommand(i, 0, started.size());
		}
		return started;
	}

	private List<Notification> posted() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String text(Notification n, String key) {
		// String.valueOf turns a missing extra into the text "null" rather than a null reference,
		// so assertEquals reports a readable mismatch.
		return String.valueOf(n.extras.getCharSequence(key));
	}

	private boolean timeReceiverRegistered() {
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			// The time-zone receiver is recognised by its filter's action, not by its class.
			if (w.getIntentFilter().hasAction(Intent.ACTION_TIMEZONE_CHANGED)) return true;
		}
		return false;
	}

	@Test
	public void launchSetsUpAndDestroyUndoes() throws Exception {
		// Launch must log under "Crasheye" and must log nothing under "AdWords".
		assertTrue(ShadowLog.getLogsForTag("Crasheye").size() > 0);
		assertTrue(ShadowLog.getLogsForTag("AdWords").isEmpty());
		assertSame(activity, UnityPlayer.currentActivity);
		assertTrue(timeReceiverRegistered());
		// The first service intent from launch hands the service a pending intent for this
		// package; destroying the activity must send ClearPendingIntent and unregister the
		// receiver.
		Intent set = deliver().get(0);
		assertEquals("SetPendingIntent", set.getStringExtra("Type"));
		assertEquals("com.telratec.tggame", set.getStringExtra("packagename"));
		assertNotNull(set.getParcelableExtra("pendingIntent"));
		controller.pause().stop().destroy();
		assertFalse(timeReceiverRegistered());
		assertEquals("ClearPendingIntent", deliver().get(0).getStringExtra("Type"));
	}

	@Test
	public void timedNotificationsAreKeptAndPostedWhenDue() throws Exception {
		deliver();
		// The three entries are due in 10 minutes, in 200 ms, and in 10 minutes; "gone" is removed
		// again before it is handed to the service.
		long now = System.currentTimeMillis();
		activity.AddTimeNotifiction("later", now + 600000, "L", "later", true, true);
		activity.AddTimeNotifiction("soon", now + 200, "S", "soon", true, true);
		activity.AddTimeNotifiction("gone", now + 600000, "G", "gone", true, true);
		activity.DelNotification("gone");
		deliver();
		int before = posted().size();
		// a restart reloads the kept entries, dropping the ones that fell due meanwhile
		service.onDestroy();
		// 300 ms is longer than the 200 ms offset of "soon", so that entry is already past due
		// when the new service loads the kept list.
		Thread.sleep(300);
		service = newService();
		service.DoNext();
		// An unchanged count shows that the overdue "soon" was dropped rather than posted late.
		assertEquals(before, posted().size());

		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		activity.AddTimeNotifiction("due", now, "Energy", "Full", true, true);
		deliver();
		service.DoNext();
		Notification n = posted().get(posted().size() - 1);
		assertEquals("Energy", text(n, Notification.EXTRA_TITLE));
		assertEquals("Full", text(n, Notification.EXTRA_TEXT));
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, n.defaults);
		SharedPreferences kept = app.getSharedPreferences("NotificationService_NotificationData", 0);
		// After "due" is posted, only "later" remains in the kept preferences, stored as entry 0
		// of a list of size 1.
		assertEquals(1, kept.getInt("size", 0));
		assertEquals("later", kept.getString("Id0", ""));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// A second entry with the same id leaves the total at before + 1, so it adds no further
		// notification.
		activity.AddTimeNotifiction("due", now, "Energy", "Again", false, false);
		deliver();
		service.DoNext();
		assertEquals(before + 1, posted().size());

		activity.DelAllNotification();
		deliver();
		// DelAllNotification empties the kept list once its intent reaches the service.
		assertEquals(0, kept.getInt("size", 0));
	}

	@Test
	public void immediateNotificationAndLastError() {
		// AddNotification posts at once, without any service round trip.
		activity.AddNotification("now", "Welcome", "Hello", true, false);
		Notification n = posted().get(posted().size() - 1);
		assertEquals("Welcome", text(n, Notification.EXTRA_TITLE));
		assertEquals("Hello", text(n, Notification.EXTRA_TEXT));
		MainActivity.szLastError = "java.lang.IllegalStateException";
		// GetLastError returns the stored error and resets it, so a second call returns the empty
		// string.
		assertEquals("java.lang.IllegalStateException", activity.GetLastError());
		assertEquals("", activity.GetLastError());
	}

	@Test
	public void alarmPostsTheDueEntriesOfTheSchedule() {
		NotifictionData.Instance.DelNotification();
		// "a" has time 0, so it is already due; "b" is due in 10 minutes.
		NotifictionData.Instance.AddNotifiction("a", 0, "Due", "now", false, false);
		NotifictionData.Instance.AddNotifiction("b", System.currentTimeMillis() + 600000, "Later", "then", false, false);
		int before = posted().size();
		new AlarmReceiver().onReceive(app, new Intent());
		assertEquals(before + 1, posted().size());
		assertEquals("Due", text(posted().get(posted().size() - 1), Notification.EXTRA_TITLE));
		// A second alarm posts nothing new: "a" is not posted again, and "b" is still not due.
		new AlarmReceiver().onReceive(app, new Intent());
		assertEquals(before + 1, posted().size());
	}

	@Test
	public void timeChangeResumeAndListeners() {
		final List<String> calls = new ArrayList<String>();
		MainActivity.onPauseCallbacks.add(() -> calls.add("pause"));
		MainActivity.onResumeCallbacks.add(() -> calls.add("resume"));
		MainActivity.activityResultCallbacks.add((req, res, data) -> calls.add("result " + req + " " + res));
		// Idling the main looper delivers the broadcast to the registered time receiver.
		app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing here makes sure the message checked below was sent during the resume, not when
		// the broadcast arrived.
		UnityPlayer.messages.clear();
		controller.pause().resume();
		assertTrue(ShadowLog.getLogsForTag("tvg-log").stream().anyMatch(l -> l.msg.equals("onResume SendMessage!")));
		assertEquals("[KTVGTimeChangeReceiver.OnTimezoneChange()]", UnityPlayer.messages.toString());
		// Request 7 with result -1 (RESULT_OK) must reach the registered result listener after the
		// pause and resume listeners.
		shadowOf(activity).callOnActivityResult(7, -1, null);
		assertEquals("[pause, resume, result 7 -1]", calls.toString());
	}

	@Test
	public void modelRestartKillAndDataPath() throws Exception {
		assertEquals(Build.MODEL, activity.GetModel());
		File f = new File(activity.writeToDataPath("a.bin", new byte[] { 1, 2 }));
		assertEquals(activity.getFilesDir(), f.getParentFile());
		assertEquals(2, f.length());
		// The written file must be readable by other apps, not only by this one.
		assertTrue(Files.getPosixFilePermissions(f.toPath()).contains(PosixFilePermission.OTHERS_READ));

		// restart finishes this activity and starts a new MainActivity.
		activity.restart();
		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		// checkPermission is overridden to do nothing so that installing and removing this manager
		// is allowed; only System.exit is turned into an exception that carries its status.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			other.kill();
			// Reached only if kill returns without calling System.exit.
			assertTrue(false);
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The manager is removed even when the assertion fails, so later tests can exit
			// normally.
			System.setSecurityManager(null);
		}
		assertTrue(other.isFinishing());
	}

	@Test
	public void customerServiceInitOnceAndRetryAfterFailure() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network, the first showCmgeKf fails its init and logs "Error on Init".
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.showCmgeKf("u1", "acc", "role", "game", "ch");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("CmgePlusSDK").stream().anyMatch(l -> l.msg.startsWith("Error on Init")));
		shadowOf(cm).setActiveNetworkInfo(net);
		activity.showCmgeKf("u1", "acc", "role", "game", "ch");
		// The second call arrives while the retried init is still running and only logs that it is
		// initing; the shown window must appear exactly once after the looper runs.
		activity.showCmgeKf("u1", "acc", "role", "game", "ch");
		assertTrue(ShadowLog.getLogsForTag("CmgePlusSDK").stream().anyMatch(l -> l.msg.contains("initing")));
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> kf = ShadowLog.getLogsForTag("CmgePlugManager");
		assertEquals(2, kf.stream().filter(l -> l.msg.equals("init tyhx-jinshanhaiwai")).count());
		assertEquals(1, kf.stream().filter(l -> l.msg.startsWith("showKf user=u1 account=acc role=role game=74")).count());
	}

	@Test
	public void facebookLikeLinkAndInviteReachUnity() throws Exception {
		// the game's script runs on Unity's thread
		final List<Object> liked = new ArrayList<Object>();
		// The thread records either the return value or the exception, so a failure on that thread
		// still shows up in the assertion below.
		Thread unity = new Thread(() -> {
			try {
				liked.add(TG1FacebookShare.Like("https://facebook.example/page"));
			} catch (RuntimeException e) {
				liked.add(e);
			}
		});
		unity.start();
		unity.join();
		// Runs the work that Like posted to the main thread, which adds the LikeView and sends the
		// callback message.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[true]", liked.toString());
		assertTrue(UnityPlayer.messages.contains("TG1FacebookShare.OnLikeCallback(success)"));
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof LikeView);
		assertSame(activity, content.getChildAt(content.getChildCount() - 1).getContext());

		assertTrue(TG1FacebookShare.Link("https://game.example"));
		// Link starts a share screen for a result; delivering RESULT_OK with a post id must
		// produce the success callback.
		Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("https://game.example", share.getStringExtra("url"));
		shadowOf(activity).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
		assertTrue(UnityPlayer.messages.contains("TG1FacebookShare.OnLinkCallback(success)"));

		assertTrue(TG1FacebookShare.Invite("https://game.example/app", "https://game.example/a.png"));
		// A cancelled invite screen must produce the cancel callback.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(UnityPlayer.messages.contains("TG1FacebookShare.OnInviteCallback(cancel)"));
	}
}
