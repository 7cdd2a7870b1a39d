/*
 * Runs the channel-facing SDK facade inside a Unity-style game activity under Robolectric, against
 * a local passport server started once for the class. Each test calls an SDK method, opens the
 * activities the SDK started as Android would, then taps links in their WebViews or feeds them
 * results. The SDK's answers are read from the JSON callbacks it sends to Unity through
 * UnityPlayer.messages. unity() is the synchronization point: it idles the main looper, tears down
 * finished pages and polls until the named callback arrives. Pay tests also read the XGSDK log tag
 * to get the channel's trade number for an order.
 */
package com.syverio.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obdetix.KingSoftAccountData;
import com.obdetix.sdk.GameAccount;
import com.obdetix.sdk.Session;
import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.unity3d.XGUnityActivityForV4;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.jinshanhaiwai.impl.callback.GlobalCallback;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Proxy;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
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
	/**
	 * Building this activity runs the SDK's own setup, which is why each test's fresh game already
	 * has onInitSuccess waiting.
	 */
	public static class GameActivity extends XGUnityActivityForV4 {
	}

	private static PassportServer server;
	private Activity game;
	/**
	 * Every activity opened through next, kept so unity() can tear down the ones that finished.
	 */
	private final List<ActivityController<Activity>> pages = new ArrayList<ActivityController<Activity>>();
	/**
	 * One SDK instance shared by all tests, so login state can carry over between them.
	 */
	private final SYVERIO sdk = SYVERIO.getInstance();

	@BeforeClass
	public static void startServer() throws Exception {
		server = PassportServer.start(0);
		// Set before any game activity exists, so the SDK's first server call already goes to this
		// server.
		System.setProperty("kingsoft.server", server.getUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void create() {
		// Cleared before the game is built, so unity() finds only this test's callbacks, including
		// the init callback from this creation.
		UnityPlayer.messages.clear();
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/** Opens the activity the SDK started last, as Android would. */
	private Activity next() {
		// Reads the application's queue rather than the game's, so activities started from any
		// context are seen; the class comes from the component name, so an intent without a
		// component throws.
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
		// Checks v before its children, returning the first WebView in that order, or null.
		if (v instanceof WebView) return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = web(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}

	private static void tap(Activity page, String url) {
		WebView w = web(page.getWindow().getDecorView());
		// Does not idle; the unity() call that follows runs the posted work.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
	}

	/** The message Unity got for method, waiting for the server's answer to reach the main thread
	 * and closing the pages that finish. */
	private JSONObject unity(String method) throws Exception {
		// Up to 100 rounds 50 ms apart, about five seconds, before the test fails listing every
		// message received.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (ActivityController<Activity> page : pages) {
				if (page.get().isFinishing() && !page.get().isDestroyed()) page.pause().stop().destroy();
			}
			// Iterates under the list's lock, since callbacks may be added from other threads
			// while it is read.
			synchronized (UnityPlayer.messages) {
				for (String m : UnityPlayer.messages) {
					// Matching on the method name plus "(" keeps one method from matching another
					// whose name it begins; the first match wins, so a callback already received
					// would be returned again.
					if (m.startsWith("XGSDKCallback." + method + "(")) {
						// Takes the text between the first "(" and the final character, so
						// "XGSDKCallback.onInitSuccess({\"code\":200})" yields {"code":200}.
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
			// The flag is case-sensitive: "TRUE" leaves debug off and only "true" turns it on;
			// settings is static, so it is set back to "false" in the finally block.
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
		// accountId is the uid cut at its first "__EXP_." marker.
		String uid = auth.getString("uid");
		assertEquals(server.accounts.get(uid).token, auth.getString("token"));
		assertEquals(uid.substring(0, uid.indexOf("__EXP_.")), auth.getString("accountId"));
		assertEquals("3.0.5", new JSONObject(auth.getString("exdata")).getString("version"));
		assertEquals("jinshanhaiwai", auth.getString("channelId"));

		// Logging out reports code 200 through onLogoutFinish.
		sdk.logout(game, null);
		assertEquals(200, unity("onLogoutFinish").getInt("code"));
	}

	/** Logs in through Facebook from the channel's login; the auth string the game got. */
	private JSONObject facebookLogin(String token) throws Exception {
		sdk.login(game, null);
		tap(next(), "kingsoft://OAuth?channelName=facebook");
		Activity facebook = next();
		// The Facebook popup asks for its screen during setup, so the intent can be taken at once.
		Intent screen = shadowOf(facebook).getNextStartedActivityForResult().intent;
		shadowOf(facebook).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("access_token", token));
		return new JSONObject(unity("onLoginSuccess").getString("data"));
	}

	@Test
	public void thirdPartyLoginReachesTheGame() throws Exception {
		JSONObject auth = facebookLogin("fb-token-1");
		// The server files third-party accounts under "facebook:" plus the token.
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
		// Password accounts are filed under the passport itself.
		server.accounts.put(ann.passport, ann);
		sdk.login(game, null);
		tap(next(), "kingsoft://welcome");
		Activity login = next();
		// The wrong password reports 1100 and leaves the login page open, so the second attempt
		// taps the same page.
		tap(login, "kingsoft://login?account=ann%40game.example&pwd=wrong11");
		assertEquals(1100, unity("onLoginFail").getInt("code"));
		tap(login, "kingsoft://login?account=ann%40game.example&pwd=secret1");
		JSONObject auth = new JSONObject(unity("onLoginSuccess").getString("data"));
		assertEquals("u77", auth.getString("uid"));
		assertEquals(ann.token, auth.getString("token"));
		assertEquals("ann@game.example", auth.getString("accountId"));

		sdk.login(game, null);
		tap(next(), "kingsoft://welcome");
		// Closing the login page ends the login with onLoginCancel, code 1200.
		tap(next(), "kingsoft://closesPage");
		assertEquals(1200, unity("onLoginCancel").getInt("code"));
	}

	@Test
	public void userCentreExitMethodsAndAdverts() throws Exception {
		// Marks the SDK logged in directly, with no login screen.
		KingSoftAccountData.getInstance().setSuccessPassport("ann@game.example", "t1", "u77");
		sdk.openUserCenter(game, null);
		assertEquals(5003, next().getIntent().getIntExtra("popupCode", 0));
		final boolean[] noExiter = { false };
		// The channel has no exit screen, so onNoChannelExiter is called before exit returns.
		sdk.exit(game, new ExitCallBack() {
			public void onNoChannelExiter() {
				noExiter[0] = true;
			}
		}, null);
		assertTrue(noExiter[0]);
		// Method names are looked up as given: "ADVERTcontent" is supported, "share" is not.
		assertTrue(sdk.isMethodSupported("ADVERTcontent"));
		assertFalse(sdk.isMethodSupported("share"));
		assertEquals("success", sdk.advertContent("7", null, null));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("XGSDK").stream().anyMatch(l -> l.msg.equals("finish in advertContent.")));
	}

	@Test
	public void shareByChannelAsLinkOrImage() {
		// With the flag set, a Twitter share opens the share popup, 6005, without a login step.
		PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("PREFERENCE_TWITTER_IS_LOGINED", true).commit();
		ShareInfo link = new ShareInfo();
		// The channel is spelled "Twitter" here and "facebook" below; both pick their popup.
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
		// With a picture path the share goes to the Facebook popup, 6003, as an image, and the
		// link URL is not passed on.
		assertFalse(facebook.hasExtra("shareLink"));
	}

	/**
	 * One entry per PayCallBack call: method name, then code, gameTradeNo, tradeNo and channelCode
	 * read from the second argument.
	 */
	private final List<String> paid = new ArrayList<String>();

	/** A logged-in player pays 0.99 for gem100 from the game; the pay window it opened. */
	private Activity pay(String gameTradeNo) throws Exception {
		// Each order logs in with a token built from its trade number, so each pay test uses its
		// own server account.
		facebookLogin("fb-" + gameTradeNo);
		next(); // the login complete page
		PayInfo info = new PayInfo();
		info.setGameTradeNo(gameTradeNo);
		info.setProductId("gem100");
		info.setAmount("0.99");
		// A dynamic proxy records every callback method the same way, whatever its name.
		sdk.pay(game, info, (PayCallBack) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { PayCallBack.class },
				(p, m, a) -> paid.add(m.getName() + " " + ReflectionHelpers.getField(a[1], "code") + " "
						+ ReflectionHelpers.getField(a[1], "gameTradeNo") + " " + ReflectionHelpers.getField(a[1], "tradeNo") + " "
						+ ReflectionHelpers.getField(a[1], "channelCode"))));
		return next();
	}

	/** The screen the pay window asked for a result, once the order is made. */
	private static Intent purchaseScreen(Activity pay) throws Exception {
		// Polls up to 100 times, 50 ms apart, for the order to be made; if none comes, the get
		// below throws.
		for (int i = 0; i < 100 && shadowOf(pay).peekNextStartedActivityForResult() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(pay).getNextStartedActivityForResult().intent;
	}

	/** The channel's trade number of the game's order, as the channel logged its creation. */
	private static String channelTradeNo(String gameTradeNo) {
		// Takes the first XGSDK log message ending in " for " and the game trade number, and
		// returns its third space-separated word.
		return ShadowLog.getLogsForTag("XGSDK").stream().filter(l -> l.msg.endsWith(" for " + gameTradeNo))
				.findFirst().get().msg.split(" ")[2];
	}

	/** Only a test can pay: it signs the purchase with its own key, given as the app's. */
	@Test
	public void paidPurchaseReachesTheGameWithBothTradeNumbers() throws Exception {
		KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The key is given to the SDK through a system property before the order, and cleared in
		// finally even when the test fails.
		System.setProperty("kingsoft.googlePublicKey", Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP));
		try {
			Activity pay = pay("GT-5150");
			Intent screen = purchaseScreen(pay);
			// The payload is the one the purchase screen received, so the signed purchase belongs
			// to this order.
			String data = new JSONObject().put("productId", "gem100").put("developerPayload", screen.getStringExtra("developerPayload"))
					.put("purchaseToken", "pt-1").toString();
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initSign(key.getPrivate());
			sig.update(data.getBytes("UTF-8"));
			shadowOf(pay).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", data)
					.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(sig.sign(), Base64.NO_WRAP)));
		} finally {
			System.clearProperty("kingsoft.googlePublicKey");
		}
		// Success carries code 200, both trade numbers and channel code 0.
		assertEquals("[onPaySuccess 200 GT-5150 " + channelTradeNo("GT-5150") + " 0]", paid.toString());
	}

	@Test
	public void closingThePayWindowCancelsTheOrder() throws Exception {
		Activity pay = pay("GT-5151");
		pay.onBackPressed();
		String trade = channelTradeNo("GT-5151");
		// Backing out of the pay window reports onPayCancel with code 2100 and channel code 104,
		// and the SDK logs a cancel for that trade number.
		assertEquals("[onPayCancel 2100 GT-5151 " + trade + " 104]", paid.toString());
		assertTrue(ShadowLog.getLogsForTag("XGSDK").stream().anyMatch(l -> l.msg.startsWith("cancel order " + trade + " ")));
		// The pay window still asks for the purchase screen after the cancel.
		purchaseScreen(pay); // the order's answer still comes
	}
}
