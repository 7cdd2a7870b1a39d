/*
 * Plays a line-based script against the real app inside Robolectric and prints what happens, as a
 * way to run the game's Java side by hand. It starts a PassportServer and publishes its URL in the
 * "kingsoft.server" property, boots MainActivity and NotificationService, then plays each
 * non-blank line that does not start with "#". A line is either a built-in command (wait, tap,
 * answer, network, mic, …) or a reflective method call. After every line, settle() pumps started
 * services and activities and the main looper, then prints new notifications, dialogs, log lines,
 * toasts and screen changes. The screens stack, the askers map and askedOtherApp carry results
 * back to whichever activity asked for them.
 */
package com.telratec.tggame;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import passport.PassportServer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The start: boots MainActivity and plays the game's script lines (see README "Start"). Runs only
 * when -Dscript names a script file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.PostedNotifications.class)
public class Start {
	/**
	 * A stack of live screens: index 0 is always the MainActivity booted in run(), and the last
	 * entry is the screen on top. settle() pushes started activities and pops finished ones, but
	 * never pops the last remaining screen.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Created directly rather than through a started intent; settle() feeds it each
	 * started-service intent.
	 */
	private NotificationService service;
	/**
	 * Dialogs already printed, so each shown dialog is printed only once.
	 */
	private final Set<Dialog> shownDialogs = new HashSet<Dialog>();
	/** Log tags whose lines are printed, with how many of each are printed already. */
	private final java.util.Map<String, Integer> logTags = new java.util.HashMap<String, Integer>();
	/**
	 * The last printed screen description; a screen is printed again only when this changes.
	 */
	private String shownScreen;
	/**
	 * The toast count already reported, compared against Robolectric's running total.
	 */
	private int shownToasts;
	/** Who asked for each screen's result, and with which request code; the last ask of another app. */
	private final java.util.Map<Activity, Object[]> askers = new java.util.HashMap<Activity, Object[]>();
	/**
	 * Set by settle() when an intent names no component (another app's screen), and consumed by
	 * the next "answer" line.
	 */
	private Object[] askedOtherApp;

	@Test
	public void run() throws Exception {
		String script = System.getProperty("script");
		// Without -Dscript the test does nothing and passes.
		if (script == null) return;
		PassportServer server = PassportServer.start(0);
		// Set before MainActivity is built, so the property is already in place during launch.
		System.setProperty("kingsoft.server", server.getUrl());
		System.out.println("passport server at " + server.getUrl());
		screens.add(Robolectric.buildActivity(MainActivity.class).setup());
		service = Robolectric.buildService(NotificationService.class).create().get();
		settle();
		for (String line : Files.readAllLines(Paths.get(script))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			System.out.println("> " + line);
			try {
				play(line.split("\\s+"));
			} catch (Throwable t) {
				// Reflective calls wrap the real error, so the cause is printed when there is one;
				// the script then continues with the next line.
				System.out.println("  failed: " + (t.getCause() != null ? t.getCause() : t));
			}
			settle();
		}
		server.stop();
	}

	private Activity top() {
		// Safe to index because settle() always leaves at least one screen on the stack.
		return screens.get(screens.size() - 1).get();
	}

	private void play(String[] w) throws Exception {
		if (w[0].equals("wait")) {
			// real time for the app's threads, and as much on the main looper's clock
			long ms = Long.parseLong(w[1]), start = System.currentTimeMillis(), passed = 0;
			while (passed < ms) {
				// Sleeps in slices of at most 50 ms, then advances the looper by the real time
				// that passed, capped at the total. For "wait 120" the looper moves by about 50,
				// 50 and 20 ms, exactly 120 in all, with a settle() after each slice.
				Thread.sleep(Math.min(50, ms - passed));
				long now = Math.min(ms, System.currentTimeMillis() - start);
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - passed));
				passed = now;
				settle();
			}
		} else if (w[0].equals("tap")) {
			WebView web = find(top().getWindow().getDecorView());
			// The page's WebViewClient decides first; the WebView loads the URL only when the
			// client does not take it over, as a real link tap would.
			if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, w[1])) web.loadUrl(w[1]);
		} else if (w[0].equals("answer")) {
			// Form: "answer ok|cancel|<code> [name=value&...]"; all extras are strings here.
			Intent data = extras(new Intent(), w.length > 2 ? w[2] : "", false);
			if (w[1].equals("ok") && data.hasExtra(AccountManager.KEY_ACCOUNT_NAME)) {
				// Android's add-account screen: the account (and its token) is on the device now
				Account account = new Account(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
				shadowOf(AccountManager.get(top())).addAccount(account);
				if (data.hasExtra(AccountManager.KEY_AUTHTOKEN)) AccountManager.get(top()).setAuthToken(account, account.type, data.getStringExtra(AccountManager.KEY_AUTHTOKEN));
			}
			Object[] asker = askedOtherApp;
			// Cleared before delivering, so a second answer without a new request delivers
			// nothing.
			askedOtherApp = null;
			// "ok" maps to RESULT_OK (-1), "cancel" to RESULT_CANCELED (0), and anything else is
			// parsed as a number.
			deliver(asker, w[1].equals("ok") ? Activity.RESULT_OK : w[1].equals("cancel") ? Activity.RESULT_CANCELED : Integer.parseInt(w[1]), data);
		} else if (w[0].equals("pause")) {
			// pause and resume always act on the MainActivity at the bottom of the stack,
			// whichever screen is on top.
			screens.get(0).pause().stop();
		} else if (w[0].equals("resume")) {
			screens.get(0).restart().resume();
		} else if (w[0].equals("broadcast")) {
			Context app = RuntimeEnvironment.getApplication();
			Intent b;
			try {
				// A loadable class name gives an explicit intent aimed at that receiver; any other
				// word becomes the intent's action.
				b = new Intent(app, Class.forName(w[1]));
			} catch (ClassNotFoundException e) {
				b = new Intent(w[1]);
			}
			app.sendBroadcast(extras(b, w.length > 2 ? w[2] : "", true));
		} else if (w[0].equals("press")) {
			List<TextView> views = new ArrayList<TextView>();
			texts(dialog().getWindow().getDecorView(), views);
			// Everything after "press " is matched, so labels containing spaces work; the first
			// visible text that matches and has a click handler wins.
			for (TextView v : views) if (v.getText().toString().equals(line(w).substring(6)) && v.performClick()) return;
			throw new NoSuchMethodException(line(w));
		} else if (w[0].equals("back")) {
			// An open dialog takes the back press before the screen underneath it.
			if (dialog() != null) dialog().onBackPressed();
			else top().onBackPressed();
		} else if (w[0].equals("network")) {
			ConnectivityManager cm = (ConnectivityManager) top().getSystemService(Context.CONNECTIVITY_SERVICE);
			// "off" removes the active network; "wifi" gives a connected Wi-Fi network, and any
			// other word gives a connected mobile one.
			shadowOf(cm).setActiveNetworkInfo(w[1].equals("off") ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					w[1].equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		} else if (w[0].equals("mic")) {
			// each recording hears the WAV's 16-bit PCM (mono, at the recording's rate), then silence, in real time
			byte[] pcm = javax.sound.sampled.AudioSystem.getAudioInputStream(new java.io.File(w[1])).readAllBytes();
			// Each recorder keeps its own read position in the PCM data; weak keys let released
			// recorders drop out.
			java.util.Map<android.media.AudioRecord, Integer> heard = new java.util.WeakHashMap<android.media.AudioRecord, Integer>();
			ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
				@Override
				public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
					try {
						// Delays by the playing time of the requested bytes: at 2 bytes per
						// sample, size bytes last size·500/rate ms. For example, 3200 bytes at
						// 16000 Hz take 100 ms.
						Thread.sleep(size * 500L / record.getSampleRate());
					} catch (InterruptedException e) {
						return 0;
					}
					// n is the number of bytes still unheard, never below 0; once the data is used
					// up, every read is pure zeros.
					int at = heard.getOrDefault(record, 0), n = Math.max(0, Math.min(size, pcm.length - at));
					System.arraycopy(pcm, at, buf, off, n);
					Arrays.fill(buf, off + n, off + size, (byte) 0);
					heard.put(record, at + n);
					// Always reports a full buffer, so the recorder never sees a short read; only
					// an interrupted sleep returns 0.
					return size;
				}
			});
		} else if (w[0].equals("log")) {
			// Remembers how many lines the tag has now, so settle() prints only later ones;
			// repeating "log" for the same tag keeps the earlier mark.
			logTags.putIfAbsent(w[1], ShadowLog.getLogsForTag(w[1]).size());
		} else {
			int dot = w[0].lastIndexOf('.');
			// A bare name calls a MainActivity method; "pkg.Class.method" calls a method on that
			// class.
			Class<?> cls = dot < 0 ? MainActivity.class : Class.forName(w[0].substring(0, dot));
			String name = w[0].substring(dot + 1);
			for (Method m : cls.getMethods()) {
				// The first public method, inherited ones included, with that name and one
				// parameter per remaining word is used.
				if (!m.getName().equals(name) || m.getParameterCount() != w.length - 1) continue;
				// MainActivity methods run on the booted activity, static methods get no target,
				// and any other instance method runs on the class's singleton.
				Object target = dot < 0 ? screens.get(0).get()
						: Modifier.isStatic(m.getModifiers()) ? null : instance(cls);
				Object[] args = new Object[w.length - 1];
				for (int i = 0; i < args.length; i++) args[i] = arg(m.getParameterTypes()[i], w[i + 1]);
				Object r = m.invoke(target, args);
				if (m.getReturnType() != void.class) System.out.println("  returned " + r);
				return;
			}
			throw new NoSuchMethodException(line(w));
		}
	}

	private static Object instance(Class<?> cls) throws Exception {
		try {
			// Tries a static getInstance() first, then a public static field named Instance.
			return cls.getMethod("getInstance").invoke(null);
		} catch (NoSuchMethodException e) {
			return cls.getField("Instance").get(null);
		}
	}

	/** The dialog on screen, or null. */
	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the most recent dialog is considered, and only while it is showing.
		return d != null && d.isShowing() ? d : null;
	}

	/** Puts "name=value&..." into the intent; with ints, whole numbers go in as ints. */
	private static Intent extras(Intent i, String s, boolean ints) {
		for (String kv : s.split("&")) {
			String[] p = kv.split("=", 2);
			// Pairs without "=" are skipped. For example, "a=5&b=x" with ints on gives a=5 as an
			// int and b="x" as a string.
			if (p.length < 2) continue;
			if (ints && p[1].matches("-?\\d+")) i.putExtra(p[0], Integer.parseInt(p[1]));
			else i.putExtra(p[0], p[1]);
		}
		return i;
	}

	private static String line(String[] w) {
		// Rejoins the words with single spaces, so runs of spaces in the script collapse.
		return String.join(" ", Arrays.asList(w));
	}

	/** A script word as a parameter: numbers, booleans ("+N" is N ms from now), the activity on
	 * screen, a printing callback, or a bean filled from "name=value&..." by its setters. */
	private Object arg(Class<?> t, String s) throws Exception {
		// "null" stands for null only where the parameter can hold one; for primitives it is
		// parsed like any other word.
		if (s.equals("null") && !t.isPrimitive()) return null;
		if (t == String.class) return s;
		if (t == int.class) return Integer.parseInt(s);
		// For example, "+5000" means five seconds after the moment the argument is built.
		if (t == long.class) return s.startsWith("+") ? System.currentTimeMillis() + Long.parseLong(s.substring(1)) : Long.parseLong(s);
		if (t == boolean.class) return Boolean.parseBoolean(s);
		if (t == byte[].class) return s.getBytes("UTF-8");
		// Any Context parameter receives the activity on top of the stack.
		if (Context.class.isAssignableFrom(t)) return top();
		if (t.isInterface()) {
			return Proxy.newProxyInstance(t.getClassLoader(), new Class<?>[] { t }, (p, m, a) -> {
				System.out.println("  callback " + m.getName() + (a == null ? "" : shown(a)));
				// The proxy answers false to boolean methods and null to all others.
				return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
			});
		}
		Object bean = t.getDeclaredConstructor().newInstance();
		for (String kv : s.split("&")) {
			String[] p = kv.split("=", 2);
			// Each pair goes to a setter that takes a String, with "+" turned into a space:
			// "nickName=Big+Bob" calls setNickName("Big Bob"). A pair without "=" throws, and the
			// line is reported as failed.
			t.getMethod("set" + Character.toUpperCase(p[0].charAt(0)) + p[0].substring(1), String.class)
					.invoke(bean, p[1].replace('+', ' '));
		}
		return bean;
	}

	/** Callback arguments as printed: a bean without its own toString by its fields. */
	private static List<String> shown(Object[] args) throws Exception {
		List<String> out = new ArrayList<String>();
		for (Object o : args) {
			// null and objects whose class overrides toString are printed with String.valueOf.
			if (o == null || o.getClass().getMethod("toString").getDeclaringClass() != Object.class) {
				out.add(String.valueOf(o));
				continue;
			}
			List<String> fields = new ArrayList<String>();
			// Only fields declared by the object's own class are listed, and static ones are
			// skipped. The result looks like "Result[code=0, msg=ok]".
			for (java.lang.reflect.Field f : o.getClass().getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) continue;
				f.setAccessible(true);
				fields.add(f.getName() + "=" + f.get(o));
			}
			out.add(o.getClass().getSimpleName() + fields);
		}
		return out;
	}

	/** Hands a screen's result to the activity that asked for it, as Android does. */
	private static void deliver(Object[] asker, int resultCode, Intent data) throws Exception {
		// A missing asker, or one with a negative request code (a screen started without asking
		// for a result), receives nothing.
		if (asker == null || (Integer) asker[1] < 0) return;
		// Called through reflection because onActivityResult is protected.
		Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		m.setAccessible(true);
		m.invoke(asker[0], asker[1], resultCode, data);
	}

	/** The views under v that show a text. */
	private static void texts(View v, List<TextView> out) {
		// Hidden or gone subtrees are skipped entirely; the depth-first walk keeps the on-screen
		// order of the texts.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add((TextView) v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}

	/** Notifications are printed as they are posted: a reused Notification changes later. */
	@Implements(NotificationManager.class)
	public static class PostedNotifications extends ShadowNotificationManager {
		@Implementation
		@Override
		protected void notify(String tag, int id, Notification n) {
			System.out.println("  notification " + id + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
			// The shadow still records the notification, so it stays visible to Robolectric
			// queries.
			super.notify(tag, id, n);
		}
	}

	private static WebView find(View v) {
		// Returns the first WebView in a depth-first search, or null when the screen has none.
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = find(((ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		}
		return null;
	}

	/** Runs what is due: started services and activities, the main looper; then prints what is new. */
	private void settle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Capped at 20 rounds. Each round handles at most one started service, or closes finished
		// screens and opens one started activity; the loop stops early once nothing new has been
		// started.
		for (int round = 0; round < 20; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent i = shadowOf(app).getNextStartedService();
			if (i != null) {
				service.onStartCommand(i, 0, 1);
				// Going round again idles the looper before the next intent is taken.
				continue;
			}
			// Walks from the top down, but the condition on size keeps the bottom screen even when
			// it is finishing. Each closed screen's result goes to whoever started it.
			for (int k = screens.size() - 1; k >= 0 && screens.size() > 1; k--) {
				Activity done = screens.get(k).get();
				if (!done.isFinishing()) continue;
				screens.remove(k).pause().stop().destroy();
				deliver(askers.remove(done), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
			}
			// Both queues are read in the same round; a plain start records no request code, so
			// the asker below gets -1.
			org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(top()).getNextStartedActivityForResult();
			i = shadowOf(app).getNextStartedActivity();
			if (i == null && asked != null) i = asked.intent; // an intent sender's screen (startIntentSenderForResult)
			if (i == null) break;
			Object[] asker = { top(), asked == null ? -1 : asked.requestCode };
			// An intent without a component belongs to another app; nothing is launched, and the
			// next "answer" line supplies its result.
			if (i.getComponent() == null) {
				System.out.println("  asks another app: " + i.getAction() + " " + i.getExtras());
				askedOtherApp = asker;
				continue;
			}
			try {
				// Built with the intent itself, so the new screen sees its extras through
				// getIntent().
				screens.add(Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup());
				askers.put(top(), asker);
			} catch (Exception e) {
				System.out.println("  cannot start " + i + ": " + e);
			}
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// add() returns false for a dialog that was printed before, so it is not printed
			// twice.
			if (!d.isShowing() || !shownDialogs.add(d)) continue;
			List<TextView> views = new ArrayList<TextView>();
			texts(d.getWindow().getDecorView(), views);
			List<String> texts = new ArrayList<String>();
			// Buttons are shown in brackets so they can be told apart from plain text for "press".
			for (TextView v : views) texts.add(v instanceof android.widget.Button ? "[" + v.getText() + "]" : v.getText().toString());
			System.out.println("  dialog: " + String.join(" | ", texts));
		}
		for (java.util.Map.Entry<String, Integer> tag : logTags.entrySet()) {
			List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag.getKey());
			for (ShadowLog.LogItem item : items.subList(tag.getValue(), items.size())) System.out.println("  log " + item.tag + ": " + item.msg);
			// Moves the mark forward, so each log line is printed only once.
			tag.setValue(items.size());
		}
		// When several toasts appeared since the last check, only the latest text is printed.
		if (org.robolectric.shadows.ShadowToast.shownToastCount() > shownToasts) {
			shownToasts = org.robolectric.shadows.ShadowToast.shownToastCount();
			System.out.println("  toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		}
		WebView web = find(top().getWindow().getDecorView());
		// The screen is identified by the activity class plus the WebView's last loaded URL, so a
		// page change inside the same activity also counts as a new screen.
		String screen = top().getClass().getSimpleName() + (web == null ? "" : " " + shadowOf(web).getLastLoadedUrl());
		if (screen.equals(shownScreen)) return;
		System.out.println("  screen: " + (shownScreen = screen));
		String page = web == null ? "" : String.valueOf(shadowOf(web).getLastLoadedUrl());
		// Links are listed only for app asset pages and http(s) pages.
		if (!page.startsWith("file:///android_asset/") && !page.startsWith("http")) return;
		try (java.util.Scanner in = new java.util.Scanner(page.startsWith("http") ? new java.net.URL(page).openStream()
				: top().getAssets().open(page.substring(22).replaceAll("[?#].*", "")), "UTF-8")) {
			// Prints the value of every double-quoted href, in page order.
			in.findAll("href=\"([^\"']+)\"").forEach(m -> System.out.println("    link " + m.group(1)));
		} catch (java.io.IOException e) {
			System.out.println("    " + e);
		}
	}
}
