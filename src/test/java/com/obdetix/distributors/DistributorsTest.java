/*
 * Drives the SDK's third-party login, share and Google Play purchase flows end to end under
 * Robolectric, against a local passport server. Each test starts a flow from a link tapped in the
 * welcome page or from a direct SDK call. It then opens each popup the game activity started and
 * feeds it the result a third-party screen would return, idling the main looper until the popup
 * finishes. setUp resets the singletons and static fields the flows share, so each test starts
 * logged out with no pending share or pay request. A Recorder listener collects the game-facing
 * events, and assertions compare the whole sequence as one list string.
 */
package com.obdetix.distributors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.util.IabHelper;
import com.google.android.util.IabResult;
import com.google.android.util.Inventory;
import com.google.android.util.PurchaseActivity;
import com.obdetix.ActionCallback;
import com.obdetix.KingSoftAccount;
import com.obdetix.KingSoftAccountData;
import com.obdetix.distributors.twitter.TwitterUtil;
import com.obdetix.distributors.twitter.TwitterView;
import com.obdetix.pay.PayRequest;
import com.obdetix.sdk.GameAccount;
import com.obdetix.sdk.KSGameSdk;
import com.obdetix.sdk.Session;
import com.obdetix.sdk.interf.KSCallbackListener;
import com.obdetix.ui.PopupActivity;
import com.obdetix.ui.ViewType;
import com.obdetix.utils.SdkPreference;

import java.io.File;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import passport.PassportServer;

/** Third-party login, share and purchase, each from the link or SDK call that starts it. */
@RunWith(RobolectricTestRunner.class)
public class DistributorsTest {

    /**
     * Static and started lazily in setUp, so every test in the class talks to one server whose
     * accounts, statuses and notices persist apart from the notices cleared each time.
     */
    static PassportServer server;
    Activity game;
    /**
     * Filled by Recorder in call order; tests compare its toString, such as "[login u1]", so both
     * the count and the order of events matter.
     */
    final List<String> events = new ArrayList<String>();
    /**
     * Every popup that open created, kept so reap can drive the finished ones through teardown.
     */
    final List<ActivityController<PopupActivity>> popups = new ArrayList<ActivityController<PopupActivity>>();

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = PassportServer.start(0);
        }
        // Set on each run, before any SDK object is created, so SDK code that reads the
        // kingsoft.server property gets this server's URL.
        System.setProperty("kingsoft.server", server.getUrl());
        // Clearing these static instances and callbacks keeps login state, pay listeners and
        // pending share or pay requests from leaking between tests.
        ReflectionHelpers.setStaticField(KingSoftAccountData.class, "_instance", null);
        ActionCallback.setCallback(0, null);
        ReflectionHelpers.setStaticField(Google.class, "_instance", null);
        TwitterUtil.getInstance().setShareInfo(null);
        PayRequest.setPayRequest(null);
        // Resets the bind value that purchaseNeedsALoginAPayRequestAndABoundAccount expects to
        // find at 1003 afterwards.
        ViewType.setBind(0);
        // Cleared so purchase tests can assert that a refused or unpaid order sent the server
        // nothing.
        server.notices.clear();
        // A fresh game activity; every popup and every external screen in these flows is started
        // from it and read back through its shadow.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Built only for what its constructor does; the instance itself is not kept.
        new Session("app", "key");
        Session.setCurrentActivity(game);
        GameAccount.getInstance().bindEventListener(new Recorder());
    }

    /** The welcome page, as the game opens it. */
    Activity welcome() throws Exception {
        // The init callback ignores its status; the welcome popup that init starts is what the
        // test relies on.
        KSGameSdk.getInstance().initSDK(game, false, "app", "key", new KSCallbackListener<String>() {
            public void callback(int status, String data) {
            }
        });
        return open(PopupActivity.WELCOME);
    }

    /** The next popup opened (other apps' screens skipped), created as the system would. */
    Activity open(int code) {
        // Fails the test when the next popup has a different popupCode; getIntExtra yields 0 when
        // the extra is absent, and a null intent (nothing started) throws here.
        Intent intent = nextPopup();
        assertEquals(code, intent.getIntExtra("popupCode", 0));
        // setup runs create, start and resume, so the popup does its launch work just as if the
        // system had opened it.
        ActivityController<PopupActivity> c = Robolectric.buildActivity(PopupActivity.class, intent).setup();
        popups.add(c);
        return c.get();
    }

    /**
     * Intents with no component target other apps, not the SDK's popup activity, so they are
     * skipped; returns null once the queue is empty, which tests use to assert that no popup
     * opened.
     */
    Intent nextPopup() {
        Intent i;
        do {
            i = shadowOf(game).getNextStartedActivity();
        } while (i != null && i.getComponent() == null);
        return i;
    }

    /** Closes the popups that finished, as the system does. */
    void reap() {
        for (ActivityController<PopupActivity> c : popups) {
            // The isDestroyed check lets reap run repeatedly without destroying a popup twice;
            // teardown is needed because a finished Robolectric activity is otherwise never
            // stopped.
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    static void tap(Activity a, String url) {
        WebView w = find(a.getWindow().getDecorView());
        // Calls the page's WebViewClient directly, as a click on a link in the loaded page would,
        // then idles so the work the handler posts runs before the caller checks results.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
        idle();
    }

    static WebView find(View v) {
        // Depth first over child views, returning the first WebView in child order; v itself is
        // checked only after its children, and null comes back when the tree has none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return v instanceof WebView ? (WebView) v : null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Up to 500 polls 10 ms apart, roughly five seconds, idling between them so replies from
        // background threads posted to the main looper get handled; the final assertion fails the
        // test on timeout.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.call());
    }

    /** A third party's screen, opened for a result by popup, answers. */
    static void answer(Activity popup, int resultCode, Intent data) throws Exception {
        // Delivers the result to the popup's onActivityResult with the request code it used for
        // the intent asked returns.
        shadowOf(popup).receiveResult(asked(popup), resultCode, data);
        idle();
    }

    /** The screen a popup opened for a result, once it has: another app's, or a stand-in's. */
    static Intent asked(Activity popup) throws Exception {
        // Only peeks, so the intent stays queued for the get below; a queued intent with a
        // popupCode extra is another SDK popup and is not accepted, so the wait times out instead
        // of answering it.
        await(() -> shadowOf(popup).peekNextStartedActivityForResult() != null
                && !shadowOf(popup).peekNextStartedActivityForResult().intent.hasExtra("popupCode"));
        return shadowOf(popup).getNextStartedActivityForResult().intent;
    }

    /** The game's listener, keeping the events these jobs end in. */
    class Recorder extends GameAccount.EventListener {
        /**
         * Only login, pay and share outcomes are recorded; every other callback is left empty so
         * it cannot change the expected event lists.
         */
        public void onAutoLoginFail() { }
        public void onAutoLoginSuccess() { }
        public void onCloseWindow(int windowType) { }
        public void onLoginToPassportFail(String code, String msg) { events.add("loginFail " + code); }
        public void onLoginToPassportSuccess(String userId) { events.add("login " + userId); }
        public void onLogoutSuccess() { }
        public void onModifyPassportInformationSuccess() { }
        public void onPayFail(int code, String message, String extra, String data) { events.add("payFail " + code); }
        public void onPaySuccess(int code, String message, String extra, String data) { events.add("paySuccess " + message); }
        public void onQuickLoginFail(String msg) { }
        public void onQuickLoginSuccess(String userId) { }
        public void onRegistToPassportFail(String code, String msg) { }
        public void onRegistToPassportSuccess(String userId) { }
        public void onShareFail(String code, String msg) { events.add("shareFail " + code); }
        public void onShareSuccess(String type) { events.add("share " + type); }
    }

    static String text(String name) {
        // Looks the SDK's localized string up by resource name, so the toast assertions hold
        // whatever language the resources resolve to.
        return com.obdetix.utils.CommonMethod.getString(name);
    }

    // ---- Facebook login from the welcome page ----

    @Test
    public void facebookLogin() throws Exception {
        Activity welcome = welcome();
        // The OAuth link with channelName=facebook makes the welcome page start the Facebook
        // popup, code 6002.
        tap(welcome, "kingsoft://OAuth?channelName=facebook");
        Activity facebook = open(6002);
        answer(facebook, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-1"));
        // The popup finishes only after the token has been checked with the server on another
        // thread, hence await rather than a direct assertion.
        await(() -> facebook.isFinishing());
        open(5003);
        assertTrue(welcome.isFinishing());
        reap();
        // The server files third-party accounts under channel and token, here "facebook:fb-1".
        String uid = server.accounts.get("facebook:fb-1").uid;
        assertEquals(uid, GameAccount.getInstance().getUid());
        assertEquals("facebook", SdkPreference.getThirdType());
        // Exactly one event: the login, with no failure or share entries.
        assertEquals("[login " + uid + "]", events.toString());
    }

    @Test
    public void facebookLoginCancelledFailedOrOffline() throws Exception {
        // Calls the distributor directly, so no welcome page is involved.
        Facebook.getInstance(game).login();
        Activity facebook = open(6002);
        answer(facebook, Activity.RESULT_CANCELED, null);
        // A cancelled screen is handled synchronously: the toast shows and the popup finishes
        // without any wait.
        assertEquals(text("COM_FACEBOOK_LOGIN_FAIL"), ShadowToast.getTextOfLatestToast());
        assertTrue(facebook.isFinishing());
        Facebook.getInstance(game).login();
        Activity again = open(6002);
        // Code 7 is neither RESULT_OK nor RESULT_CANCELED; it still ends in the failure toast, so
        // two toasts have been shown in all.
        answer(again, 7, new Intent().putExtra("error", "no app"));
        assertTrue(again.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        reap();
        // Neither the cancel nor the failure reaches the game listener.
        assertEquals("[]", events.toString());

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the login shows an alert dialog instead of starting a popup.
        shadowOf(cm).setActiveNetworkInfo(null);
        Facebook.getInstance(game).login();
        idle();
        assertNull(nextPopup());
        assertEquals(text("COM_KINGSOFT_DEVICE_NEEDNETWORKCONNECT_NETWORK_SURE"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // ---- Twitter login, through the server's authorization page ----

    /** The authorization page (60041) the Twitter login opened: the user follows the server page's
     * link (to the callback URL), denies (that URL without the verifier) or backs out (null); the
     * page's result goes back to the login. */
    void authorize(Activity login, Boolean allow) throws Exception {
        // The authorization page is started from the game activity by the login popup; its intent
        // is kept before open consumes it, to route the page's result back to the login.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent request = shadowOf(game).peekNextStartedActivity();
        Activity page = open(60041);
        if (allow != null) {
            // The page's last loaded URL is the server's authorization page, fetched here over
            // HTTP.
            String url = shadowOf(find(page.getWindow().getDecorView())).getLastLoadedUrl();
            try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
                // The greedy leading ".*" makes this capture the last href in the HTML; if the
                // page has no href, the whole text is left unchanged.
                String link = in.useDelimiter("\\A").next().replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
                // Denying drops "&oauth_verifier=" and everything after it, leaving the callback
                // URL without its verifier.
                tap(page, allow ? link : link.replaceAll("&oauth_verifier=.*", ""));
            }
        } else {
            page.onBackPressed();
        }
        assertTrue(page.isFinishing());
        // The page was built apart from the login, so its result code and intent are forwarded to
        // the login by hand.
        shadowOf(login).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle();
    }

    @Test
    public void twitterLogin() throws Exception {
        // Channel "2" is Twitter; sharing while logged out opens the Twitter login popup first.
        KSGameSdk.getInstance().share(share("2", "link"));
        Activity cancelled = open(PopupActivity.TWITTER_LOGIN);
        authorize(cancelled, null);
        assertTrue(cancelled.isFinishing());
        // Backing out clears the pending share, and so does a denial below.
        assertTrue(TwitterUtil.getInstance().getShareInfo().isEmpty());
        KSGameSdk.getInstance().share(share("2", "link"));
        Activity denied = open(PopupActivity.TWITTER_LOGIN);
        authorize(denied, false);
        assertTrue(denied.isFinishing());
        assertTrue(TwitterUtil.getInstance().getShareInfo().isEmpty());

        Activity welcome = welcome();
        tap(welcome, "kingsoft://OAuth?channelName=twitter");
        Activity login = open(PopupActivity.TWITTER_LOGIN);
        authorize(login, true);
        await(() -> login.isFinishing());
        open(5003);
        assertTrue(welcome.isFinishing());
        reap();
        assertTrue(TwitterView.isLoginSession());
        // The login stores its OAuth token in the default shared preferences, and the server files
        // the account under "twitter:" plus that token.
        String token = PreferenceManager.getDefaultSharedPreferences(game).getString("PREFERENCE_TWITTER_OAUTH_TOKEN", "");
        assertEquals("twitter", SdkPreference.getThirdType());
        assertEquals("[login " + server.accounts.get("twitter:" + token).uid + "]", events.toString());
    }

    // ---- Google login ----

    @Test
    public void googleLogin() throws Exception {
        Account gail = new Account("gail@example.com", "com.google");
        AccountManager am = AccountManager.get(game);
        shadowOf(am).addAccount(gail);
        // The token is registered under this exact token type, trailing space included, and the
        // server account key below is built from it.
        am.setAuthToken(gail, "oauth2:https://www.googleapis.com/auth/plus.login ", "g-token");
        Activity welcome = welcome();
        tap(welcome, "kingsoft://OAuth?channelName=google");
        // With an account and a token already on the device, popup 60011 finishes without any
        // external screen being answered.
        Activity google = open(60011);
        await(() -> google.isFinishing());
        open(5003);
        reap();
        // The Google channel is stored as "Google", capitalized, unlike the other channels.
        assertEquals("Google", SdkPreference.getThirdType());
        assertEquals("[login " + server.accounts.get("Google:g-token").uid + "]", events.toString());
    }

    @Test
    public void googleLoginCancelledOrAddsAnAccountAndFailsWithoutToken() throws Exception {
        Google.getInstance(game).login();
        Activity cancelled = open(60011);
        // Without an account the popup asks for an external screen; cancelling it ends in the auth
        // failure toast.
        shadowOf(cancelled).receiveResult(asked(cancelled), Activity.RESULT_CANCELED, null);
        await(() -> cancelled.isFinishing());
        assertEquals(text("COM_GOOGLE_AUTH_FAIL"), ShadowToast.getTextOfLatestToast());
        Google.getInstance(game).login();
        Activity google = open(60011);
        Intent signIn = asked(google);
        // On the second try the popup asks the system settings to add an account.
        assertEquals(Settings.ACTION_ADD_ACCOUNT, signIn.getAction());
        shadowOf(AccountManager.get(game)).addAccount(new Account("gail@example.com", "com.google"));
        // The account added while that screen was open has no auth token, so a RESULT_OK still
        // ends in the auth failure toast and no further popup opens.
        shadowOf(google).receiveResult(signIn, Activity.RESULT_OK, null);
        await(() -> google.isFinishing());
        assertEquals(text("COM_GOOGLE_AUTH_FAIL"), ShadowToast.getTextOfLatestToast());
        assertNull(nextPopup());
    }

    // ---- a third-party login the server refuses ----

    @Test
    public void refusedThirdPartyLogin() throws Exception {
        Facebook.getInstance(game).login();
        Activity facebook = open(6002);
        // An empty access token is refused by the server with code 706, which reaches the game as
        // a loginFail event while the SDK stays logged out.
        answer(facebook, Activity.RESULT_OK, new Intent().putExtra("access_token", ""));
        await(() -> facebook.isFinishing());
        reap();
        assertEquals(text("COM_FACEBOOK_AUTH_FAIL"), ShadowToast.getTextOfLatestToast());
        assertEquals("[loginFail 706]", events.toString());
        assertFalse(KingSoftAccount.getInstance().isLogin());
    }

    // ---- share ----

    static HashMap<String, Object> share(String channel, String type) {
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("channel", channel);
        info.put("shareType", type);
        if (type.equals("image")) {
            info.put("imageUrl", "/nowhere/shot.png");
        } else {
            info.put("shareLink", "http://game.example");
            info.put("shareName", "Come");
            info.put("shareDescription", "Play with me");
        }
        return info;
    }

    @Test
    public void facebookShare() throws Exception {
        KSGameSdk.getInstance().share(share("1", "link"));
        Activity facebook = open(6003);
        // A post_id in the OK result counts as a successful share; the image share below, given a
        // real temporary file, is cancelled and gives shareFail with code 0.
        answer(facebook, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        assertTrue(facebook.isFinishing());
        HashMap<String, Object> info = share("1", "image");
        info.put("imageUrl", File.createTempFile("shot", ".png").getPath());
        KSGameSdk.getInstance().share(info);
        answer(open(6003), Activity.RESULT_CANCELED, null);
        assertEquals("[share {\"channel\":\"facebook\"}, shareFail 0]", events.toString());

        KSGameSdk.getInstance().share(share("1", "image"));
        Activity missing = open(6003);
        // A missing image file shows FILE, the path and NO_EXIST as one toast, and the popup
        // closes itself.
        assertEquals(text("FILE") + "/nowhere/shot.png" + text("NO_EXIST"), ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());

        HashMap<String, Object> bare = share("1", "link");
        bare.remove("shareName");
        bare.remove("shareDescription");
        KSGameSdk.getInstance().share(bare);
        Intent shown = asked(open(6003));
        // A link share without name and description still opens the share screen, with no title or
        // description extras.
        assertNull(shown.getStringExtra("title"));
        assertNull(shown.getStringExtra("description"));
        bare.remove("shareType");
        // Without a shareType no popup starts at all.
        KSGameSdk.getInstance().share(bare);
        assertNull(nextPopup());
    }

    @Test
    public void twitterShareLogsInFirst() throws Exception {
        KSGameSdk.getInstance().share(share("2", "link"));
        Activity login = open(PopupActivity.TWITTER_LOGIN);
        authorize(login, true);
        await(() -> login.isFinishing());
        Activity tweet = open(PopupActivity.TWITTER_SHARE);
        await(() -> tweet.isFinishing());
        assertEquals("[share {\"channel\":\"twitter\"}]", events.toString());
        // The server's latest status is the share description, so the tweet text comes from
        // shareDescription.
        assertEquals("Play with me", server.statuses.get(server.statuses.size() - 1));
        assertTrue(TwitterUtil.getInstance().getShareInfo().isEmpty());

        KSGameSdk.getInstance().share(share("2", "link"));
        // Once logged in, sharing goes straight to the share popup with no login step.
        Activity again = open(PopupActivity.TWITTER_SHARE);
        await(() -> again.isFinishing());
        assertEquals(2, events.size());

        // logged out, with the flag left set but no token: the share fails, and is not posted
        // by the earlier account
        int posted = server.statuses.size();
        Twitter.getInstance(game).logout();
        // The logged-in flag is forced back on with no token stored, so the share popup has no
        // valid session to post with.
        PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("PREFERENCE_TWITTER_IS_LOGINED", true).commit();
        KSGameSdk.getInstance().share(share("2", "link"));
        Activity stale = open(PopupActivity.TWITTER_SHARE);
        await(() -> stale.isFinishing());
        assertEquals("shareFail -1", events.get(2));
        assertEquals(posted, server.statuses.size());
    }

    // ---- Google Play purchase ----

    static KeyPair key;
    /**
     * PayListener outcomes in order: "success", "cancel" with the payload, or "fail" with the
     * response code.
     */
    final List<String> paid = new ArrayList<String>();

    Google google() throws Exception {
        if (key == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            key = generator.generateKeyPair();
        }
        HashMap<String, Object> config = new HashMap<String, Object>();
        config.put("googlePublicKey", Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP));
        // The Base64 public key is the only config entry given; purchase signatures are checked
        // against it.
        Google google = (Google) Google.getInstance(game).init(config);
        google.addPayListener(new Distributors.PayListener() {
            public void onSuccess() { paid.add("success"); }
            public void onUserCanceled(String payload) { paid.add("cancel " + payload); }
            // Records the "response" entry of the error map, such as -1003 for a failed signature
            // check.
            public void onUncaughtMessage(String payload, String msg, HashMap<String, Object> e) { paid.add("fail " + e.get("response")); }
        });
        return google;
    }

    PassportServer.Account logIn(String passport) {
        PassportServer.Account a = new PassportServer.Account();
        a.passport = passport;
        a.uid = "u-" + passport;
        a.token = "tok-" + passport;
        // The account is filed under its uid, and the SDK is marked logged in with that passport,
        // token and uid without passing through any login screen.
        server.accounts.put(a.uid, a);
        KingSoftAccountData.getInstance().setSuccessPassport(a.passport, a.token, a.uid);
        return a;
    }

    static ArrayList<PayRequest> gems(String amount) {
        ArrayList<PayRequest> list = new ArrayList<PayRequest>();
        // One request for sku gem100 at the given amount, with "ext1" as its third value.
        list.add(new PayRequest("gem100", amount, "ext1"));
        return list;
    }

    /** A logged-in player pays gem100 from the game. */
    Activity order() throws Exception {
        // A second order in the same test keeps the first login and the listener already added, so
        // paid is not filled twice.
        if (!KingSoftAccount.getInstance().isLogin()) {
            logIn("pia@example.com");
            google();
        }
        Google.getInstance(game).pay(gems("0.99"));
        // Popup 6001 is the pay window; it asks for the purchase screen once the order is made.
        return open(6001);
    }

    @Test
    public void googlePlayPurchaseUnpaid() throws Exception {
        Activity pay = order();
        Intent request = asked(pay);
        // The purchase screen built from the request finishes at once with its own result, which
        // is forwarded to the pay window unchanged.
        Activity screen = Robolectric.buildActivity(PurchaseActivity.class, request).setup().get();
        assertTrue(screen.isFinishing());
        shadowOf(pay).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        // The developerPayload extra carries the SDK's order id, which comes back in the cancel
        // entry.
        String order = request.getStringExtra("developerPayload");
        assertEquals("[cancel " + order + "]", paid.toString());
        // An unpaid purchase reaches the game as payFail -1005, and no notice goes to the server.
        assertEquals("[payFail -1005]", events.toString());
        assertTrue(pay.isFinishing());
        assertTrue(server.notices.isEmpty());
    }

    /** Signed with the app's key: only a test can make a purchase the billing stand-in takes as paid. */
    static Intent paid(String sku, String order) throws Exception {
        // The signature covers these exact UTF-8 bytes, so changing any character of the data
        // afterwards makes verification fail.
        String data = new JSONObject().put("productId", sku).put("developerPayload", order).put("purchaseToken", "pt-" + order).toString();
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(key.getPrivate());
        sig.update(data.getBytes("UTF-8"));
        // INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE are the extras the pay window reads from
        // the purchase screen's result.
        return new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(sig.sign(), Base64.NO_WRAP));
    }

    @Test
    public void googlePlayPurchasePaid() throws Exception {
        Activity pay = order();
        Intent request = asked(pay);
        String order = request.getStringExtra("developerPayload");
        shadowOf(pay).receiveResult(request, Activity.RESULT_OK, paid("gem100", order));
        idle();
        assertEquals("[paySuccess " + order + "]", events.toString());
        assertEquals("[success]", paid.toString());
        assertTrue(pay.isFinishing());
        // The server notice is sent in the background after the success events, so it is awaited;
        // it starts with the order id and " trade" and carries the signature.
        await(() -> !server.notices.isEmpty());
        assertTrue(server.notices.get(0).startsWith(order + " trade"));
        assertTrue(server.notices.get(0).contains("\"signature\""));
        final List<Inventory> owned = new ArrayList<Inventory>();
        // A fresh inventory query no longer lists gem100, so the paid purchase has been consumed.
        new IabHelper(game, "key").queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inv) { owned.add(inv); }
        });
        idle();
        assertFalse(owned.get(0).hasPurchase("gem100"));
    }

    /** Pays for request: the pay screen toasts the text named and closes. */
    void payRefused(ArrayList<PayRequest> request, String name) {
        // Each refusal shows its toast and closes the pay window without any external screen.
        Google.getInstance(game).pay(request);
        Activity pay = open(6001);
        idle();
        assertEquals(text(name), ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void purchaseNeedsALoginAPayRequestAndABoundAccount() throws Exception {
        google();
        // Not logged in: after the toast the login popup, code 5001, opens.
        payRefused(gems("0.99"), "KS_NOT_LOGING");
        open(5001);
        logIn("pia@example.com");
        payRefused(new ArrayList<PayRequest>(), "PAY_REQUEST_EMPTY");
        // An amount of "0" is refused as an illegal parameter, an empty request list as empty.
        payRefused(gems("0"), "PAY_PARAMETER_ILLEGAL");

        // The SDK is given the guest passport, while the server's copy of the account then loses
        // its passport.
        logIn("guest7__EXP_.7").passport = null;
        Google.getInstance(game).pay(gems("0.99"));
        Activity guest = open(6001);
        await(() -> guest.isFinishing());
        open(5001);
        // The guest's pay window closes by itself, opens the login popup and leaves the bind value
        // at 1003, with no pay event.
        assertEquals(1003, ViewType.isBind());
        assertEquals("[]", events.toString());
    }

    @Test
    public void purchaseRefusesForgedOrAnotherOrdersPurchase() throws Exception {
        Activity pay = order();
        Intent request = asked(pay);
        Intent forged = paid("gem100", request.getStringExtra("developerPayload"));
        // The product id is swapped after signing, so the signature no longer matches and both the
        // game and the listener see -1003.
        forged.putExtra("INAPP_PURCHASE_DATA", forged.getStringExtra("INAPP_PURCHASE_DATA").replace("gem100", "gem999"));
        shadowOf(pay).receiveResult(request, Activity.RESULT_OK, forged);
        idle();
        assertEquals("[payFail -1003]", events.toString());
        assertEquals("[fail -1003]", paid.toString());

        Activity again = order();
        request = asked(again);
        // A valid signature over another order's payload, "order0", fails with response 0 and adds
        // no game event and no server notice.
        shadowOf(again).receiveResult(request, Activity.RESULT_OK, paid("gem100", "order0"));
        idle();
        assertEquals("[fail -1003, fail 0]", paid.toString());
        assertEquals(1, events.size());
        assertTrue(again.isFinishing());
        assertTrue(server.notices.isEmpty());
    }
}
