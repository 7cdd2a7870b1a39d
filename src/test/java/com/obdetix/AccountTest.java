/*
 * Drives the account SDK's web pages end to end under Robolectric. Each test starts the SDK or a
 * screen, takes the Intent the SDK sent from the game activity, builds the PopupActivity from it,
 * fires onPageFinished on its WebView, and then hands custom-scheme links to the page's
 * WebViewClient as the page's JavaScript would. Replies come from a PassportServer started once on
 * a free port and shared by all tests; tests seed its accounts map and read its mails list.
 * Because answers arrive on other threads, helpers sleep and idle the main looper until a
 * condition holds. The Recorder listener turns each GameAccount callback into one string in
 * events, so a test checks the whole ordered callback history in one assertion.
 */
package com.obdetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obdetix.sdk.GameAccount;
import com.obdetix.sdk.KSGameSdk;
import com.obdetix.sdk.Session;
import com.obdetix.sdk.interf.KSCallbackListener;
import com.obdetix.ui.PopupActivity;
import com.obdetix.ui.ViewType;
import com.obdetix.utils.SdkPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import passport.PassportServer;

/** The account SDK's pages run through PopupActivity against the passport stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Static so one server outlives every test instance. JUnit makes a new AccountTest per test,
     * so an instance field would start a server each time.
     */
    static PassportServer server;
    /**
     * A bare activity acting as the game. The SDK starts its popups from it, so its shadow holds
     * the queue of started Intents that open and nextCode consume.
     */
    Activity game;
    /**
     * Callback history in arrival order, one string per Recorder call. Tests compare its toString,
     * such as [logout], so any extra or missing event fails them.
     */
    final List<String> events = new ArrayList<String>();
    /**
     * Controllers of every popup built by open, kept so reap can take the finished ones through
     * pause, stop and destroy.
     */
    final List<ActivityController<PopupActivity>> popups = new ArrayList<ActivityController<PopupActivity>>();

    /**
     * Resets the SDK's static state before each test, so no test sees another's singleton, page
     * extras, bind state or callback. Port 0 lets the system pick a free port, and getUrl passes
     * that address to the SDK through a system property.
     */
    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = PassportServer.start(0);
        }
        System.setProperty("kingsoft.server", server.getUrl());
        // Clears the cached account data singleton, so saved passports from earlier tests are not
        // reused.
        ReflectionHelpers.setStaticField(KingSoftAccountData.class, "_instance", null);
        // A new empty map replaces any extras that earlier pages left behind.
        ReflectionHelpers.setStaticField(com.obdetix.ui.ViewData.class, "extras", new java.util.HashMap<String, Object>());
        ViewType.setBind(0);
        ActionCallback.setCallback(0, null);
        // setup() takes the activity through create, start and resume, so it is a live activity
        // that can start others.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers the game activity as the one the SDK works from; this must happen before any
        // call that opens a popup.
        Session.setCurrentActivity(game);
        // GameAccount is a singleton that outlives tests, so each test binds a new Recorder that
        // writes to its own events list.
        GameAccount.getInstance().bindEventListener(new Recorder());
    }

    @After
    public void tearDown() {
        // Cleared so the server address does not leak into other test classes run in the same JVM.
        System.clearProperty("kingsoft.server");
    }

    // ---- helpers ----

    void initSdk() throws Exception {
        // The init listener only records its status as a "callback N" string.
        KSGameSdk.getInstance().initSDK(game, false, "app", "key", new KSCallbackListener<String>() {
            public void callback(int status, String data) {
                events.add("callback " + status);
            }
        });
    }

    /** The popup the SDK opened last, created as the system would; asserts its code. */
    PopupActivity open(int code) {
        // getNextStartedActivity removes the Intent from the queue, so each open consumes exactly
        // one launch. If nothing was started, intent is null and the next line throws.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), intent.getComponent().getClassName());
        // The extra defaults to 0 when missing, so a launch without popupCode fails the check for
        // any nonzero code.
        assertEquals(code, intent.getIntExtra("popupCode", 0));
        // Building from the SDK's own Intent passes its extras, such as popupCode and passportId,
        // to the popup as a real launch would.
        ActivityController<PopupActivity> c = Robolectric.buildActivity(PopupActivity.class, intent).setup();
        popups.add(c);
        // Robolectric does not fire page-load callbacks by itself, so the test fires
        // onPageFinished, which is when pages are filled with data.
        loaded(c.get());
        return c.get();
    }

    /** The page on screen finishes loading; gives the JS run as it does. */
    static String loaded(Activity a) {
        WebView w = web(a);
        // Passes the URL the WebView last loaded, just as the WebView would report it.
        shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());
        // Read before idling, so the result is the script evaluated directly inside
        // onPageFinished.
        String js = shadowOf(w).getLastEvaluatedJavascript();
        // Runs tasks that onPageFinished posted to the main thread, such as dialogs or timers.
        idle();
        return js;
    }

    /** Closes the popups that finished, as the system does. */
    void reap() {
        // Only popups that called finish and are not yet destroyed are torn down; destroyed ones
        // are skipped, so destroy never runs twice on one controller.
        for (ActivityController<PopupActivity> c : popups) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    static WebView web(Activity a) {
        // Searches the whole window from the decor view and returns the first WebView in
        // depth-first order, or null if there is none.
        return find(a.getWindow().getDecorView());
    }

    static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // The loop condition itself checks instanceof, so a leaf view ends the loop at once and
        // reaches return null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** Follows a link the way the page's WebViewClient receives it. */
    static void tap(Activity a, String url) {
        WebView w = web(a);
        // The client must claim the link by returning true. A false return means the SDK left the
        // WebView to load it, and the assertion fails.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url));
        // Runs whatever the link handler posted to the main thread, such as toasts or new
        // launches.
        idle();
    }

    static String js(Activity a) {
        // The page's last evaluated script, which holds the set...() calls the page uses to show
        // data.
        return shadowOf(web(a)).getLastEvaluatedJavascript();
    }

    static void idle() {
        // Runs main-looper tasks that are due now. It does not move the clock forward, so delayed
        // tasks need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the UI thread run until the server's answer has arrived. */
    static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 500 times at 10 ms, about five seconds in all. Sleeping off the UI thread
        // lets server threads answer, and idling handles the results they post.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        // One last check after the loop, so a condition that never held fails the test here.
        assertTrue(done.call());
    }

    /** Lets the UI thread run until the popup shows the page. */
    static String awaitPage(final Activity a, final String page) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The page counts as shown once the WebView's last loaded URL ends with its file
                // name, for example "/registerEmail2.html"; loaded then fires onPageFinished so
                // its script can be checked.
                return shadowOf(web(a)).getLastLoadedUrl().endsWith(page);
            }
        });
        return loaded(a);
    }

    /** The code the server mailed last. */
    static String mailedCode() {
        // Takes the newest mail and its last six characters, so the code must end the mail. If no
        // mail was sent, get(-1) throws.
        String mail = server.mails.get(server.mails.size() - 1);
        return mail.substring(mail.length() - 6);
    }

    static String toast() {
        // Only the most recent toast is seen; an earlier one is lost once another is shown.
        return ShadowToast.getTextOfLatestToast();
    }

    int nextCode() {
        // Consumes the next started Intent and returns its popupCode, or 0 if the extra is absent.
        // It throws if nothing was started.
        return shadowOf(game).getNextStartedActivity().getIntExtra("popupCode", 0);
    }

    void awaitPopup() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the Intent queued, so a later open or nextCode can still consume it.
                return shadowOf(game).peekNextStartedActivity() != null;
            }
        });
    }

    void awaitEvent() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // True once any event is recorded, so events should be empty when the wait starts.
                return !events.isEmpty();
            }
        });
    }

    /**
     * Seeds the server with an account whose email equals its passport and whose uid is "u-" plus
     * the passport. Putting an existing passport again replaces the earlier account.
     */
    PassportServer.Account account(String passport, String password) {
        PassportServer.Account a = new PassportServer.Account();
        a.passport = passport;
        a.email = passport;
        a.password = password;
        a.uid = "u-" + passport;
        server.accounts.put(passport, a);
        return a;
    }

    /**
     * Each callback appends one string: its name plus the ids or codes the tests check. Messages
     * and extras are dropped, so tests can compare the full list exactly.
     */
    class Recorder extends GameAccount.EventListener {
        public void onAutoLoginFail() { events.add("autoLoginFail"); }
        /**
         * Reads uid and token from GameAccount when the callback runs, so the event shows what the
         * SDK had stored when it reported success.
         */
        public void onAutoLoginSuccess() { events.add("autoLoginSuccess " + GameAccount.getInstance().getUid() + " " + GameAccount.getInstance().getToken()); }
        public void onCloseWindow(int windowType) { events.add("close " + windowType); }
        public void onLoginToPassportFail(String code, String msg) { events.add("passportFail " + code); }
        public void onLoginToPassportSuccess(String userId) { events.add("passportSuccess " + userId); }
        public void onLogoutSuccess() { events.add("logout"); }
        public void onModifyPassportInformationSuccess() { events.add("bound"); }
        public void onPayFail(int code, String message, String extra, String extraData) { events.add("payFail " + code); }
        public void onPaySuccess(int code, String message, String extra, String extraData) { events.add("paySuccess"); }
        public void onQuickLoginFail(String msg) { events.add("quickFail"); }
        public void onQuickLoginSuccess(String userId) { events.add("quickSuccess " + userId); }
        public void onRegistToPassportFail(String code, String msg) { events.add("registerFail " + code); }
        public void onRegistToPassportSuccess(String userId) { events.add("registerSuccess " + userId); }
        public void onShareFail(String code, String msg) { events.add("shareFail " + code); }
        public void onShareSuccess(String type) { events.add("shareSuccess"); }
    }

    // ---- initSDK opens the welcome page, which logs in with the saved token ----

    @Test
    public void initSdkAutoLogsInWithSavedToken() throws Exception {
        // The server account and the saved preferences agree on passport, token and uid, so
        // auto-login can succeed with the saved token.
        PassportServer.Account a = account("ann@example.com", "secret1");
        a.token = "saved-token";
        SdkPreference.setOnSuccessPassport(a.passport);
        SdkPreference.setAuthToken("saved-token");
        SdkPreference.setUid(a.uid);
        SdkPreference.setAutoLogin(true);
        initSdk();
        PopupActivity welcome = open(PopupActivity.WELCOME);
        assertEquals("file:///android_asset/welcome.html", shadowOf(web(welcome)).getLastLoadedUrl());
        assertTrue(js(welcome).contains("setAccount(\"ann@example.com\")"));
        // The latest dialog is the auto-login bar, which shows while the login is pending.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Moving the clock forward three seconds lets the delayed auto-login run; a plain idle
        // would leave it queued.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        awaitPopup();
        // The success callback must be the only event, and it must carry the saved uid and token.
        assertEquals("[autoLoginSuccess u-ann@example.com saved-token]", events.toString());
        assertTrue(welcome.isFinishing());
        // After success the SDK opens popup 5003, the same page showUserInfo opens.
        open(5003);
    }

    @Test
    public void autoLoginBarDismissedOrTokenRefused() throws Exception {
        SdkPreference.setAuthToken("stale");
        SdkPreference.setAutoLogin(true);
        initSdk();
        PopupActivity welcome = open(PopupActivity.WELCOME);
        Dialog bar = ShadowDialog.getLatestDialog();
        // Dismissing the bar must cancel the pending auto-login: four seconds later no popup was
        // started and the welcome page is still open.
        bar.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertNull(shadowOf(game).peekNextStartedActivity());
        assertFalse(welcome.isFinishing());

        // A second init leaves the bar alone, so the stale token is sent. No server account holds
        // it, so auto-login fails and the SDK clears the saved token.
        initSdk();
        open(PopupActivity.WELCOME);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        awaitEvent();
        assertEquals("[autoLoginFail]", events.toString());
        assertEquals("", SdkPreference.getAuthToken());
    }

    // ---- the welcome page ----

    @Test
    public void welcomeQuickLoginMakesAGuest() throws Exception {
        initSdk();
        PopupActivity welcome = open(PopupActivity.WELCOME);
        tap(welcome, "kingsoft://quickLogin");
        awaitPopup();
        String uid = GameAccount.getInstance().getUid();
        // A guest uid contains the marker "__EXP_.", and the server stores the new guest under
        // that uid.
        assertTrue(uid.contains("__EXP_."));
        assertTrue(server.accounts.containsKey(uid));
        assertEquals("[quickSuccess " + uid + "]", events.toString());
        assertTrue(welcome.isFinishing());
        // After quick login the welcome page finishes and popup 5003 is started.
        assertEquals(5003, nextCode());
    }

    @Test
    public void welcomeLinksOpenOAuthAndLoginAndClose() throws Exception {
        initSdk();
        PopupActivity welcome = open(PopupActivity.WELCOME);
        // An OAuth link with this channel starts popup 6002; the next link, with another channel
        // name, starts nothing.
        tap(welcome, "kingsoft://OAuth?channelName=facebook");
        assertEquals(6002, nextCode());
        tap(welcome, "kingsoft://OAuth?channelName=myspace");
        assertNull(shadowOf(game).peekNextStartedActivity());
        // Auto-login is turned on first, to show that the welcome link turns it off while it opens
        // login page 5001.
        SdkPreference.setAutoLogin(true);
        tap(welcome, "kingsoft://welcome");
        assertEquals(5001, nextCode());
        assertFalse(SdkPreference.getAutoLogin());
        assertTrue(welcome.isFinishing());

        initSdk();
        // closesPage reports a close with window type 300 and no other event.
        tap(open(PopupActivity.WELCOME), "kingsoft://closesPage");
        assertEquals("[close 300]", events.toString());
    }

    // ---- the login page ----

    PopupActivity loginPage() throws Exception {
        // Reaches the login popup the way a player does, from the welcome page, so both the
        // welcome Intent and the login Intent are consumed.
        initSdk();
        tap(open(PopupActivity.WELCOME), "kingsoft://welcome");
        return open(5001);
    }

    @Test
    public void loginPageLogsInAndKeepsHistory() throws Exception {
        account("bob@example.com", "secret2");
        PopupActivity login = loginPage();
        // Link parameters arrive URL-encoded, with %40 for "@", and must be decoded to match the
        // server's key.
        tap(login, "kingsoft://login?account=bob%40example.com&pwd=secret2");
        awaitPopup();
        assertTrue(login.isFinishing());
        assertEquals(5003, nextCode());
        // Tears down the finished login popup before login() opens another one.
        reap();
        assertEquals("[passportSuccess u-bob@example.com]", events.toString());
        assertEquals(server.accounts.get("bob@example.com").token, GameAccount.getInstance().getToken());
        assertTrue(SdkPreference.getAccountHistory().contains("bob@example.com"));

        // A later login opens a page already filled with the last account, and that account is in
        // the history list.
        KingSoftAccount.getInstance().login();
        String js = js(open(5001));
        assertTrue(js, js.contains("setAccount(\"bob@example.com\")"));
        assertTrue(js, js.contains("setAccountList(\"bob@example.com\")"));
    }

    @Test
    public void loginRefusesEmptyAndWrongPassword() throws Exception {
        account("cat@example.com", "secret3");
        PopupActivity login = loginPage();
        // Each empty field is refused with its own toast and no failure event.
        tap(login, "kingsoft://login?account=cat%40example.com&pwd=");
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        tap(login, "kingsoft://login?account=&pwd=x");
        assertEquals("Please enter your account", ShadowToast.getTextOfLatestToast());
        tap(login, "kingsoft://login?account=cat%40example.com&pwd=wrong9");
        awaitEvent();
        // A wrong password gives one failure event with code 702 and a toast. The page stays open
        // and nothing is started.
        assertEquals("[passportFail 702]", events.toString());
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(game).peekNextStartedActivity());
    }

    @Test
    public void accountHistoryLimitClickAndDelete() throws Exception {
        // The history limit comes from a system property, cleared in finally so later tests get
        // the default.
        System.setProperty("kingsoft.accountHistoryLimit", "2");
        try {
            PassportServer.Account d = account("dan@example.com", "secret4");
            d.token = "dan-token";
            KingSoftAccountData.getInstance().setSuccessPassport("old@example.com", "t0", "u0");
            // The sleeps give each save a later time, so the list can show the newest first.
            Thread.sleep(5);
            KingSoftAccountData.getInstance().setSuccessPassport("eve@example.com", "t1", "u1");
            Thread.sleep(5);
            KingSoftAccountData.getInstance().setSuccessPassport(d.passport, d.token, d.uid);
            PopupActivity login = loginPage();
            // With a limit of two, the list shows the two newest accounts followed by null; the
            // oldest is left out.
            assertTrue(js(login).contains("setAccountList(\"dan@example.com\",\"eve@example.com\",null)"));

            // After one account is deleted, neither it nor the entry beyond the limit stays in
            // history, leaving only the newest.
            tap(login, "kingsoft://delAccountList?account=eve%40example.com");
            assertFalse(SdkPreference.getAccountHistory().contains("eve@"));
            assertFalse(SdkPreference.getAccountHistory().contains("old@"));
            assertTrue(SdkPreference.getAccountHistory().contains("dan@"));

            // The token is cleared so the test can see that clicking a history entry restores that
            // account's saved token. Auto-login then runs as it does on start.
            SdkPreference.setAuthToken("");
            tap(login, "kingsoft://clickAccountList?account=dan%40example.com");
            assertEquals("dan-token", SdkPreference.getAuthToken());
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
            awaitPopup();
            assertEquals("[autoLoginSuccess u-dan@example.com dan-token]", events.toString());
            assertEquals(5003, nextCode());
        } finally {
            System.clearProperty("kingsoft.accountHistoryLimit");
        }
    }

    @Test
    public void loginPageLinks() throws Exception {
        PopupActivity login = loginPage();
        // setLanguage reloads login.html with the language as a query parameter.
        tap(login, "kingsoft://setLanguage?language=zh");
        assertEquals("file:///android_asset/login.html?language=zh", shadowOf(web(login)).getLastLoadedUrl());
        // The forget page gets the decoded account as the passportId extra.
        tap(login, "kingsoft://forgetPwdPage?account=fay%40example.com");
        Intent forget = shadowOf(game).getNextStartedActivity();
        assertEquals(5006, forget.getIntExtra("popupCode", 0));
        assertEquals("fay@example.com", forget.getStringExtra("passportId"));
        // Each link consumes the login page, so a fresh one is built for every link.
        tap(loginPage(), "kingsoft://registerPassportPage");
        assertEquals(5005, nextCode());
        tap(loginPage(), "kingsoft://backPage");
        // backPage reports a close with window type 301.
        assertEquals("[close 301]", events.toString());
    }

    // ---- login complete / user info ----

    @Test
    public void userInfoShowsPassportAndLogsOut() throws Exception {
        PassportServer.Account g = account("gus@example.com", "secret5");
        g.token = "gus-token";
        // Saves a logged-in passport directly, without any page. With account type 1, the info
        // page hides the binding option.
        KingSoftAccountData.getInstance().setSuccessPassport(g.passport, g.token, g.uid);
        KingSoftAccountData.getInstance().setAccountType(1);
        KSGameSdk.getInstance().showUserInfo();
        PopupActivity info = open(5003);
        assertTrue(js(info).contains("setAccount(\"(gus@example.com) logged in\")"));
        assertTrue(js(info).contains("setDisplayBinding(false)"));
        // Logout reports one event, clears the saved token and opens the login page.
        tap(info, "kingsoft://logout");
        assertEquals("[logout]", events.toString());
        assertEquals("", SdkPreference.getAuthToken());
        assertEquals(5001, nextCode());
        // With no token, showUserInfo sends the player to login with a toast instead of opening
        // the info page.
        KSGameSdk.getInstance().showUserInfo();
        assertEquals(5001, nextCode());
        assertEquals("Please log in first", toast());
        // The server-side token is cleared on another thread, so the test waits for it.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.accounts.get("gus@example.com").token.isEmpty();
            }
        });
    }

    @Test
    public void userInfoForGuestOffersBinding() throws Exception {
        initSdk();
        tap(open(PopupActivity.WELCOME), "kingsoft://quickLogin");
        awaitPopup();
        PopupActivity info = open(5003);
        // A guest is shown as "Guest" with the binding option on. Its link opens bind page 5007
        // and closes the info page.
        assertTrue(js(info).contains("setAccount(\"Guest\")"));
        assertTrue(js(info).contains("setDisplayBinding(true)"));
        tap(info, "kingsoft://bindAccountPage");
        assertEquals(5007, nextCode());
        assertTrue(info.isFinishing());
    }

    // ---- register by email ----

    PopupActivity registerPage() throws Exception {
        // Reached from the login page; the Intent that follows carries code 5005.
        tap(loginPage(), "kingsoft://registerPassportPage");
        return open(5005);
    }

    @Test
    public void registerByEmailLogsInTheNewAccount() throws Exception {
        PopupActivity register = registerPage();
        // The email travels in a parameter named phoneNumber. Once the server mails a code, the
        // popup moves to the second register page, which shows that email.
        tap(register, "kingsoft://sendEmailMsg?phoneNumber=hal%40example.com");
        assertTrue(awaitPage(register, "/registerEmail2.html").contains("setRegisterText(\"hal@example.com\")"));
        // The code is read from the server's last mail, as a player would copy it.
        tap(register, "kingsoft://registerEmail?captcha=" + mailedCode() + "&pwd=abc123&protocol=true");
        awaitPopup();
        String uid = server.accounts.get("hal@example.com").uid;
        assertEquals("[registerSuccess " + uid + "]", events.toString());
        assertTrue(register.isFinishing());
        // After registering, the login page opens already filled with the new account.
        assertTrue(js(open(5001)).contains("setAccount(\"hal@example.com\")"));
        assertEquals(uid, GameAccount.getInstance().getUid());
    }

    @Test
    public void registerRules() throws Exception {
        account("ivy@example.com", "secret6");
        PopupActivity register = registerPage();
        // Empty and badly formed emails are refused with a toast.
        tap(register, "kingsoft://sendEmailMsg?phoneNumber=");
        assertEquals("The email can not be empty", toast());
        tap(register, "kingsoft://sendEmailMsg?phoneNumber=ivy.example.com");
        assertEquals("Registered mail format is incorrect", toast());
        tap(register, "kingsoft://sendEmailMsg?phoneNumber=ivy%40example.com");
        awaitEvent();
        assertEquals("This account is already registered", toast());
        // An existing account is refused by the server with code 705, which reaches the failure
        // event as a JSON string.
        assertTrue(events.get(0).startsWith("registerFail {\"code\":705"));

        tap(register, "kingsoft://sendEmailMsg?phoneNumber=jo%40example.com");
        awaitPage(register, "/registerEmail2.html");
        // Resending right away is held back by a timer: 200 ms later no new mail exists.
        int mails = server.mails.size();
        tap(register, "kingsoft://reSendMsg");
        Thread.sleep(200);
        idle();
        assertEquals(mails, server.mails.size());
        // unlockTimer lifts the delay and tells the page to enable resend.
        tap(register, "kingsoft://unlockTimer");
        assertTrue(js(register).contains("setReSendDelay(false)"));
        // The wait needs both a new mail and a new toast after it.
        final int toasts = ShadowToast.shownToastCount();
        tap(register, "kingsoft://reSendMsg");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.mails.size() > mails && ShadowToast.shownToastCount() > toasts;
            }
        });
        String code = mailedCode();
        // An empty code, a letters-only password and an unaccepted agreement are each refused with
        // their own toast.
        tap(register, "kingsoft://registerEmail?captcha=&pwd=abc123&protocol=true");
        assertEquals("Please enter the verification code", toast());
        tap(register, "kingsoft://registerEmail?captcha=" + code + "&pwd=abcdef&protocol=true");
        assertEquals("The password needs 6 to 20 characters with letters and digits", toast());
        tap(register, "kingsoft://registerEmail?captcha=" + code + "&pwd=abc123&protocol=false");
        assertEquals("Please accept the user agreement", toast());
        // A wrong code is refused by the server, so the toast has to be awaited; no account is
        // created.
        tap(register, "kingsoft://registerEmail?captcha=000000&pwd=abc123&protocol=true");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Wrong verification code".equals(toast());
            }
        });
        assertFalse(server.accounts.containsKey("jo@example.com"));
        // registerPassportPage on the register page starts popup 1003, not 5005.
        tap(register, "kingsoft://registerPassportPage");
        assertEquals(1003, nextCode());
    }

    // ---- forget password ----

    @Test
    public void forgetPasswordResetsAndLogsIn() throws Exception {
        account("kim@example.com", "secret7");
        tap(loginPage(), "kingsoft://forgetPwdPage?account=kim%40example.com");
        PopupActivity forget = open(5006);
        // The forget page opens filled with the account from the passportId extra.
        assertTrue(js(forget).contains("setAccount(\"kim@example.com\")"));
        tap(forget, "kingsoft://forgetPwd?account=kim%40example.com");
        // The second page shows the account masked, as asserted.
        assertTrue(awaitPage(forget, "/forgetPassword2.html").contains("setForgotText(\"ki****@example.com\")"));
        // A reset changes the password on the server and logs in at once, saving the new token and
        // opening 5003.
        tap(forget, "kingsoft://resetPwd?captcha=" + mailedCode() + "&pwd=newpw8");
        awaitPopup();
        assertEquals(5003, nextCode());
        assertEquals("newpw8", server.accounts.get("kim@example.com").password);
        assertEquals(server.accounts.get("kim@example.com").token, SdkPreference.getAuthToken());
        assertTrue(forget.isFinishing());
    }

    @Test
    public void forgetPasswordRules() throws Exception {
        account("lee@example.com", "secret8");
        tap(loginPage(), "kingsoft://forgetPwdPage?account=");
        PopupActivity forget = open(5006);
        // An unknown account is reported by a toast only after the server answers, so it is
        // awaited.
        tap(forget, "kingsoft://forgetPwd?account=nobody%40example.com");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "This account does not exist".equals(toast());
            }
        });
        tap(forget, "kingsoft://forgetPwd?account=lee%40example.com");
        awaitPage(forget, "/forgetPassword2.html");
        int mails = server.mails.size();
        // Asking again on the second page is refused with a toast while the timer runs;
        // unlockTimer then lets reSendMsg mail again.
        tap(forget, "kingsoft://forgetPwd?account=lee%40example.com");
        assertEquals("Too quick, please wait before asking again", toast());
        tap(forget, "kingsoft://unlockTimer");
        tap(forget, "kingsoft://reSendMsg");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.mails.size() > mails;
            }
        });
        // callPhone first asks in a dialog. Only the positive button starts the CALL Intent with
        // the tel: URI.
        tap(forget, "kingsoft://callPhone");
        assertNull(shadowOf(forget).getNextStartedActivity());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent call = shadowOf(forget).getNextStartedActivity();
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    // ---- binding a guest, confirm-bind ----

    PopupActivity bindPage() throws Exception {
        // Makes a guest through quick login, goes through the info page to the bind page, and
        // clears events so tests see only what binding reports.
        initSdk();
        tap(open(PopupActivity.WELCOME), "kingsoft://quickLogin");
        awaitPopup();
        tap(open(5003), "kingsoft://bindAccountPage");
        events.clear();
        return open(5007);
    }

    @Test
    public void bindingLinksTheGuestToAPassport() throws Exception {
        account("max@example.com", "secret9");
        PopupActivity bind = bindPage();
        // The guest uid is kept to check that binding moves it to the passport account.
        String guest = GameAccount.getInstance().getUid();
        tap(bind, "kingsoft://login?account=max%40example.com&pwd=");
        assertEquals("Please enter your password", toast());
        tap(bind, "kingsoft://login?account=max%40example.com&pwd=wrong1");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Wrong password".equals(toast());
            }
        });
        tap(bind, "kingsoft://login?account=max%40example.com&pwd=secret9");
        awaitPopup();
        assertEquals("[bound]", events.toString());
        // On success the server account takes over the guest uid, and the SDK now reports that
        // passport.
        assertEquals(guest, server.accounts.get("max@example.com").uid);
        assertEquals("max@example.com", GameAccount.getInstance().getPassportId());
        assertEquals(5003, nextCode());
        assertTrue(bind.isFinishing());
    }

    @Test
    public void bindingAPlayedPassportAsksToConfirm() throws Exception {
        // Marking the server account as played makes a login on the bind page open the
        // confirm-bind popup instead of binding at once.
        account("ned@example.com", "secret10").played = true;
        PopupActivity bind = bindPage();
        tap(bind, "kingsoft://login?account=ned%40example.com&pwd=secret10");
        awaitPopup();
        // Cancel reports a close with window type 305 and binds nothing.
        tap(open(PopupActivity.CONFIRM_BIND), "kingsoft://onCancel");
        assertEquals("[close 305]", events.toString());
        events.clear();
        tap(bind, "kingsoft://login?account=ned%40example.com&pwd=secret10");
        awaitPopup();
        PopupActivity confirm = open(PopupActivity.CONFIRM_BIND);
        tap(confirm, "kingsoft://onConfirm");
        awaitPopup();
        assertEquals("[bound]", events.toString());
        assertEquals(5003, nextCode());
        assertTrue(confirm.isFinishing());
        // forgetPwdPage on the bind page sets the bind state to 1003 and passes the account on as
        // passportId.
        tap(bind, "kingsoft://forgetPwdPage?account=ned%40example.com");
        assertEquals(1003, ViewType.isBind());
        assertEquals("ned@example.com", shadowOf(game).getNextStartedActivity().getStringExtra("passportId"));
        // registerPhonePage on the bind page starts register popup 5005.
        tap(bind, "kingsoft://registerPhonePage");
        assertEquals(5005, nextCode());
    }
}
