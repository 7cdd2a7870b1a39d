package com.syverio.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obdetix.KingSoftAccountData;
import com.obdetix.sdk.GameAccount;
import com.obdetix.sdk.Session;
import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.unity3d.XGUnityActivityForV4;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.jinshanhaiwai.impl.callback.GlobalCallback;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import passport.PassportServer;

@RunWith(RobolectricTestRunner.class)
public class SYVERIOTest {
	public static class GameActivity extends XGUnityActivityForV4 {
	}

	private static PassportServer server;
	private Activity game;
	private final List<ActivityController<Activity>> pages = new ArrayList<ActivityController<Activity>>();
	private final SYVERIO sdk = SYVERIO.getInstance();

	@BeforeClass
	public static void startServer() throws Exception {
		server = PassportServer.start(0);
		System.setProperty("kingsoft.server", server.getUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void create() {
		UnityPlayer.messages.clear();
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/** Opens the activity the SDK started last, as Android would. */
	private Activity next() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		pages.add(Robolectric.buildActivity(activityClass(i), i).setup());
		return pages.get(pages.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> activityClass(Intent i) {
		try {
			return (Class<Activity>) Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static WebView web(View v) {
		if (v instanceof WebView) return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = web(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}

	private static void tap(Activity page, String url) {
		WebView w = web(page.getWindow().getDecorView());
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
	}

	/** The message Unity got for method, waiting for the server's answer to reach the main thread
	 * and closing the pages that finish. */
	private JSONObject unity(String method) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (ActivityController<Activity> page : pages) {
				if (page.get().isFinishing() && !page.get().isDestroyed()) page.pause().stop().destroy();
			}
			synchronized (UnityPlayer.messages) {
				for (String m : UnityPlayer.messages) {
					if (m.startsWith("XGSDKCallback." + method + "(")) {
						return new JSONObject(m.substring(m.indexOf('(') + 1, m.length() - 1));
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("Unity got no " + method + " in " + UnityPlayer.messages);
	}

	@Test
	public void initOnCreateFromTheSettings() throws Exception {
		assertEquals(200, unity("onInitSuccess").getInt("code"));
		assertEquals("10001", Session.getAppId());
		assertEquals("a1b2c3d4e5f6", Session.getAppKey());
		assertTrue(GameAccount.getInstance().getEventListener() instanceof GlobalCallback);
		Properties settings = ReflectionHelpers.getStaticField(XGInfo.class, "settings");
		try {
			settings.setProperty("debugMode", "TRUE");
			Robolectric.buildActivity(GameActivity.class).setup();
			assertFalse(Session.isDebug());
			settings.setProperty("debugMode", "true");
			Robolectric.buildActivity(GameActivity.class).setup();
			assertTrue(Session.isDebug());
		} finally {
			settings.setProperty("debugMode", "false");
		}
	}

	@Test
	public void guestLoginReachesTheGameWithTheAuthString() throws Exception {
		sdk.login(game, null);
		tap(next(), "kingsoft://quickLogin");
		JSONObject login = unity("onLoginSuccess");
		assertEquals(200, login.getInt("code"));
		JSONObject auth = new JSONObject(login.getString("data"));
		String uid = auth.getString("uid");
		assertEquals(server.accounts.get(uid).token, auth.getString("token"));
		assertEquals(uid.substring(0, uid.indexOf("__EXP_.")), auth.getString("accountId"));
		assertEquals("3.0.5", new JSONObject(auth.getString("exdata")).getString("version"));
		assertEquals("jinshanhaiwai", auth.getString("channelId"));

		sdk.logout(game, null);
		assertEquals(200, unity("onLogoutFinish").getInt("code"));
	}

	@Test
	public void thirdPartyLoginReachesTheGame() throws Exception {
		sdk.login(game, null);
		tap(next(), "kingsoft://OAuth?channelName=facebook");
		Activity facebook = next();
		Intent screen = shadowOf(facebook).getNextStartedActivityForResult().intent;
		shadowOf(facebook).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token-1"));
		JSONObject auth = new JSONObject(unity("onLoginSuccess").getString("data"));
		PassportServer.Account tp = server.accounts.get("facebook:fb-token-1");
		assertEquals(tp.uid, auth.getString("uid"));
		assertEquals(tp.token, auth.getString("token"));
	}

	@Test
	public void passportLoginFailureSuccessAndClosedLoginPage() throws Exception {
		PassportServer.Account ann = new PassportServer.Account();
		ann.passport = "ann@game.example";
		ann.password = "secret1";
		ann.uid = "u77";
		server.accounts.put(ann.passport, ann);
		sdk.login(game, null);
		tap(next(), "kingsoft://welcome");
		Activity login = next();
		tap(login, "kingsoft://login?account=ann%40game.example&pwd=wrong11");
		assertEquals(1100, unity("onLoginFail").getInt("code"));
		tap(login, "kingsoft://login?account=ann%40game.example&pwd=secret1");
		JSONObject auth = new JSONObject(unity("onLoginSuccess").getString("data"));
		assertEquals("u77", auth.getString("uid"));
		assertEquals(ann.token, auth.getString("token"));
		assertEquals("ann@game.example", auth.getString("accountId"));

		sdk.login(game, null);
		tap(next(), "kingsoft://welcome");
		tap(next(), "kingsoft://closesPage");
		assertEquals(1200, unity("onLoginCancel").getInt("code"));
	}

	@Test
	public void userCentreExitMethodsAndAdverts() throws Exception {
		KingSoftAccountData.getInstance().setSuccessPassport("ann@game.example", "t1", "u77");
		sdk.openUserCenter(game, null);
		assertEquals(5003, next().getIntent().getIntExtra("popupCode", 0));
		final boolean[] noExiter = { false };
		sdk.exit(game, new ExitCallBack() {
			public void onNoChannelExiter() {
				noExiter[0] = true;
			}
		}, null);
		assertTrue(noExiter[0]);
		assertTrue(sdk.isMethodSupported("ADVERTcontent"));
		assertFalse(sdk.isMethodSupported("share"));
		assertEquals("success", sdk.advertContent("7", null, null));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("XGSDK").stream().anyMatch(l -> l.msg.equals("finish in advertContent.")));
	}

	@Test
	public void shareByChannelAsLinkOrImage() {
		PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("PREFERENCE_TWITTER_IS_LOGINED", true).commit();
		ShareInfo link = new ShareInfo();
		link.setShareChannel("Twitter");
		link.setShareLinkUrl("http://game.example");
		link.setShareTitle("Come");
		link.setShareContent("Play with me");
		assertTrue(sdk.share(game, link, null));
		shadowOf(Looper.getMainLooper()).idle();
		Intent twitter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(6005, twitter.getIntExtra("popupCode", 0));
		assertEquals("http://game.example", twitter.getStringExtra("shareLink"));
		assertEquals("Come", twitter.getStringExtra("shareName"));
		assertEquals("Play with me", twitter.getStringExtra("shareDescription"));

		ShareInfo image = new ShareInfo();
		image.setShareChannel("facebook");
		image.setSharePicturePath("/sdcard/shot.png");
		image.setShareLinkUrl("http://game.example");
		sdk.share(game, image, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent facebook = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(6003, facebook.getIntExtra("popupCode", 0));
		assertEquals("/sdcard/shot.png", facebook.getStringExtra("imageUrl"));
		assertFalse(facebook.hasExtra("shareLink"));
	}
}
