/*
 * Hosts every account-SDK screen in one activity. show and showForResult pack a page code and
 * optional extras into an intent. onCreate maps the code to a Dispatcher and a window type, builds
 * the header callbacks for close and back, and hands them and the extras to that dispatcher.
 * Static fields, shared by all instances, track the latest popup, whether back navigates or
 * leaves, and whether a third-party screen is open.
 */
package com.obdetix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obdetix.ActionCallback;
import com.obdetix.distributors.facebook.FacebookLoginActivity;
import com.obdetix.distributors.facebook.FacebookShareActivity;
import com.obdetix.distributors.google.GoogleIAPActivity;
import com.obdetix.distributors.google.GoogleLoginActivity;
import com.obdetix.distributors.twitter.TwitterActivity;
import com.obdetix.distributors.twitter.TwitterLoginActivity;
import com.obdetix.distributors.twitter.TwitterShareActivity;
import com.obdetix.sdk.GameAccount;
import com.obdetix.sdk.Session;
import com.obdetix.ui.ctrl.XoyoConfirmBindPassportCtrl;
import com.obdetix.ui.ctrl.XoyoForgetPasswordCtrl;
import com.obdetix.ui.ctrl.XoyoLoginCompleteCtrl;
import com.obdetix.ui.ctrl.XoyoLoginPageCtrl;
import com.obdetix.ui.ctrl.XoyoPassportBindingCtrl;
import com.obdetix.ui.ctrl.XoyoRegisterEmailCtrl;
import com.obdetix.ui.ctrl.XoyoWelcomePageCtrl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The account SDK's one popup: it shows the Dispatcher of the code it was opened with.
 */
public class PopupActivity extends Activity {

	public static final int WELCOME = 5000;
	public static final int CONFIRM_BIND = 5008;
	public static final int TWITTER_LOGIN = 6004;
	public static final int TWITTER_SHARE = 6005;

	/**
	 * Callers' data must not use this key: its entries are put after the code and would replace
	 * it.
	 */
	private static final String EXTRA_CODE = "popupCode";

	/**
	 * Set by each onCreate. It is static, so it keeps referring to that popup until it is
	 * replaced.
	 */
	private static Activity lastProxy;
	/**
	 * Reset to true by every onCreate, so a false set for one page does not carry over to the next
	 * page opened.
	 */
	private static boolean backLsnrHandlerStatus = true;
	/**
	 * Cleared only in onDestroy. While it is true, the back key closes the page whatever
	 * backLsnrHandlerStatus says.
	 */
	private static boolean thirdStatus = false;

	private Dispatcher dispatcher;
	/**
	 * Stays 0 for codes whose case sets no window type (6003 and TWITTER_SHARE), and close events
	 * then report 0.
	 */
	private int windowType;
	private WebHeaderInterface header;

	public interface WebHeaderInterface {
		void closesPage();

		void backPage();
	}

	/**
	 * Opens the page of code over the game's activity; data becomes the page's bundle.
	 */
	public static void show(int code, HashMap<String, Serializable> data) {
		// The popup is launched from Session's current activity, so Session.setCurrentActivity
		// must have run before any show.
		Activity from = Session.getCurrentActivity();
		from.startActivity(intent(from, code, data));
	}

	/**
	 * Used when the caller needs onActivityResult. The code and data travel in the same way as in
	 * show.
	 */
	public static void showForResult(Activity activity, int code, HashMap<String, Serializable> data, int requestCode) {
		activity.startActivityForResult(intent(activity, code, data), requestCode);
	}

	private static Intent intent(Activity from, int code, HashMap<String, Serializable> data) {
		Intent intent = new Intent(from, PopupActivity.class);
		intent.putExtra(EXTRA_CODE, code);
		// Null data adds only the code. Each entry becomes an extra under its own key, and
		// onCreate later passes all extras, the code included, to the dispatcher.
		if (data != null) {
			for (Map.Entry<String, Serializable> e : data.entrySet()) {
				intent.putExtra(e.getKey(), e.getValue());
			}
		}
		return intent;
	}

	public static void setLastProxy(Activity activity) {
		lastProxy = activity;
	}

	public static Activity getLastProxy() {
		return lastProxy;
	}

	/**
	 * false: the back key no longer takes the page back but leaves it.
	 */
	public static void setBackLsnrHandlerStatus(boolean status) {
		backLsnrHandlerStatus = status;
	}

	/**
	 * true: a third party's screen is open; the back key then cancels it (closes the page).
	 */
	public static void setThirdStatus(boolean status) {
		thirdStatus = status;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lastProxy = this;
		backLsnrHandlerStatus = true;
		// A missing code reads as 0, which falls to the default branch and finishes the popup at
		// once.
		int code = getIntent().getIntExtra(EXTRA_CODE, 0);
		switch (code) {
		case WELCOME:
			dispatcher = new XoyoWelcomePageCtrl();
			windowType = ViewType.WINDOW_TYPE_XOY_WELCOM;
			break;
		case 5001:
			dispatcher = new XoyoLoginPageCtrl();
			windowType = ViewType.WINDOW_TYPE_XOY_LOGIN;
			break;
		case 5003:
			dispatcher = new XoyoLoginCompleteCtrl();
			windowType = ViewType.WINDOW_TYPE_XOY_LOGIN_COMPLETE;
			break;
		// Both codes open the same register page.
		case 5005:
		case 1003:
			dispatcher = new XoyoRegisterEmailCtrl();
			windowType = ViewType.WINDOW_TYPE_REGISTER;
			break;
		case 5006:
			dispatcher = new XoyoForgetPasswordCtrl();
			windowType = ViewType.WINDOW_TYPE_XOY_FORGETPWD;
			break;
		case 5007:
			dispatcher = new XoyoPassportBindingCtrl();
			windowType = ViewType.WINDOW_TYPE_XOY_BINDING;
			break;
		case CONFIRM_BIND:
			dispatcher = new XoyoConfirmBindPassportCtrl();
			windowType = ViewType.WINDOW_TYPE_XOY_BINDING_ACCOUNT;
			break;
		case 6001:
			dispatcher = new GoogleIAPActivity();
			windowType = ViewType.WINDOW_TYPE_PAY;
			break;
		case 60011:
			dispatcher = new GoogleLoginActivity();
			windowType = ViewType.WINDOW_TYPE_XOY_GOOGLE_LOGIN;
			break;
		case 6002:
			dispatcher = new FacebookLoginActivity();
			windowType = ViewType.WINDOW_TYPE_XOY_FACEBOOK_LOGIN;
			break;
		case 6003:
			dispatcher = new FacebookShareActivity();
			break;
		case TWITTER_LOGIN:
			dispatcher = new TwitterLoginActivity();
			windowType = ViewType.WINDOW_TYPE_XOY_TWITTER_LOGIN;
			break;
		case TWITTER_SHARE:
			dispatcher = new TwitterShareActivity();
			break;
		case 60041:
			dispatcher = new TwitterActivity();
			windowType = ViewType.WINDOW_TYPE_XOY_TWITTER_LOGIN;
			break;
		default:
			// The return skips the rest of setup, so dispatcher and header stay null. The null
			// checks in onBackPressed, onPause and onActivityResult then fall through to the
			// default behaviour.
			finish();
			return;
		}
		// Publishes this page's window type to ViewType before the dispatcher runs.
		ViewType.setWindowType(windowType);
		header = new WebHeaderInterface() {
			public void closesPage() {
				// The close is reported before finish. With no bound listener, the page just
				// finishes.
				GameAccount.EventListener listener = GameAccount.getInstance().getEventListener();
				if (listener != null) {
					listener.onCloseWindow(windowType);
				}
				finish();
			}

			public void backPage() {
				// The first web view found in the window is used, so a page with several web views
				// goes back only in that first one.
				WebView web = findWebView(getWindow().getDecorView());
				if (web != null && web.canGoBack()) {
					web.goBack();
				} else {
					closesPage();
				}
			}
		};
		// The tag is the page code as text, for example "5000" for WELCOME.
		dispatcher.setWebInterface(header, String.valueOf(code));
		Bundle bundle = getIntent().getExtras();
		// The dispatcher always gets a non-null bundle.
		dispatcher.call(this, bundle == null ? new Bundle() : bundle);
	}

	/**
	 * Searches depth-first: it checks the view itself, then each child in index order, and returns
	 * the first match. It returns null when the tree holds no web view.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView web = findWebView(group.getChildAt(i));
				if (web != null) {
					return web;
				}
			}
		}
		return null;
	}

	/**
	 * The back key closes a third party's screen, else takes the page back (or closes it, reporting
	 * the close) unless that is switched off; then it only leaves.
	 */
	@Override
	public void onBackPressed() {
		// thirdStatus is checked first, so with both flags true, back closes the page instead of
		// going back.
		if (header != null && thirdStatus) {
			header.closesPage();
		} else if (header != null && backLsnrHandlerStatus) {
			header.backPage();
		} else {
			// Reached when back handling is switched off, or when there is no header. The activity
			// then leaves without reporting a close event.
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (dispatcher != null) {
			dispatcher.onPause();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (dispatcher != null) {
			dispatcher.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * A closing popup sends the result that is pending.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared here so that a third-party flag set during this popup does not change the next
		// popup's back key.
		thirdStatus = false;
		// Runs whenever a popup is destroyed, including one finished at once for an unknown code.
		ActionCallback.sendCallback();
	}
}
