/*
 * Sends the passport server's requests and applies their answers. Each public call builds
 * KSRequestParams: params adds appId, and accountParams also adds the current uid and token. post
 * then sends them as a form-encoded POST to the server URL plus a path on a new thread and hands
 * the result to the main looper. There an optional Answer reads the JSON "code", where 1 means
 * success in every Answer here, updates KingSoftAccountData through keepAccount and tells
 * GameAccount's listener. Only after that does the caller's RequestListener get onSuccess, and a
 * missing body gets onFailure instead. capCheSource is shared static state that loginCall and
 * bindPassportCall send as "source".
 */
package com.obdetix.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obdetix.KingSoftAccountData;
import com.obdetix.KingSoftConfig;
import com.obdetix.ReturnCode;
import com.obdetix.api.http.HttpResponse;
import com.obdetix.api.loopj.KSRequestParams;
import com.obdetix.pay.PayRequest;
import com.obdetix.sdk.GameAccount;
import com.obdetix.sdk.Session;
import com.obdetix.ui.BaseView;
import com.obdetix.ui.PopupActivity;
import com.obdetix.utils.CommonMethod;
import com.obdetix.utils.SdkPreference;
import com.obdetix.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The passport server's calls (the server named by KingSoftConfig's "server" setting). Each posts
 * its parameters form-encoded off the UI thread and answers on it: a successful login keeps the
 * account and tells GameAccount's listener of its path, then the caller's listener gets the
 * response.
 */
public class HttpMethod {

	/**
	 * tokenLoginCall treats a saved uid that contains this marker as a guest account (type 3) and
	 * any other uid as type 2.
	 */
	private static final String EXP_MARK = "__EXP_.";

	/**
	 * Where a captcha would be asked for: "login" or "bind".
	 */
	private static String capCheSource = "login";

	/**
	 * The value set here stays for every later loginCall and bindPassportCall until the other
	 * setter runs.
	 */
	public static void setSourceCapChe_Login() {
		capCheSource = "login";
	}

	public static void setSourceCapChe_Bind() {
		capCheSource = "bind";
	}

	/**
	 * What a call does with the server's answer before its caller sees it.
	 */
	private interface Answer {
		/**
		 * Runs on the main thread before requestListener.onSuccess; post catches and prints a
		 * JSONException thrown here, and onSuccess still runs afterwards.
		 */
		void onAnswer(int code, JSONObject json) throws JSONException;
	}

	/**
	 * Looked up on each use, so callers see the listener set at that moment and must check it for
	 * null.
	 */
	private static GameAccount.EventListener listener() {
		return GameAccount.getInstance().getEventListener();
	}

	/**
	 * Every request carries appId; thirdLoginCall adds it to the caller's own params itself.
	 */
	private static KSRequestParams params() {
		KSRequestParams params = new KSRequestParams();
		params.put("appId", Session.getAppId());
		return params;
	}

	/**
	 * Reads uid and token when the call is made, on the caller's thread, so logout's request keeps
	 * them even though KingSoftAccount.logout clears the account right after calling logoutCall.
	 */
	private static KSRequestParams accountParams() {
		KSRequestParams params = params();
		params.put("uid", KingSoftAccountData.getInstance().getUid());
		params.put("token", KingSoftAccountData.getInstance().getPassportToken());
		return params;
	}

	private static void toastCode(int code) {
		// Shows ReturnCode's text for the server code, or UNKNOWN_ERROR when no text exists.
		CommonMethod.runOnUiToast(Session.getCurrentActivity(), ReturnCode.getCodeMsg(code), Toast.LENGTH_SHORT);
	}

	private static void post(final String path, final KSRequestParams params, final Answer answer,
			final HttpResponse.RequestListener requestListener) {
		// The handler is tied to the main looper, so both callbacks run on the main thread
		// whichever thread calls post.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				// Stays 0 when the request fails before a response code arrives, so onFailure(0)
				// means no HTTP answer at all.
				int status = 0;
				String body = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(KingSoftConfig.getServerUrl() + path)
							.openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					// The body is params.toString() sent as UTF-8 bytes.
					out.write(params.toString().getBytes("UTF-8"));
					out.close();
					status = conn.getResponseCode();
					// Only a 200 reads the body; any other status leaves body null, so a 500
					// reaches onFailure(500).
					if (status == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0;) {
							bytes.write(buf, 0, n);
						}
						in.close();
						body = bytes.toString("UTF-8");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Copied into final locals so the main-thread Runnable can read them.
				final int statusCode = status;
				final String response = body;
				main.post(new Runnable() {
					public void run() {
						// The Answer is skipped here, so a failed request changes no account data.
						if (response == null) {
							requestListener.onFailure(statusCode);
							return;
						}
						// The Answer runs first so that the caller's onSuccess already sees the
						// updated account.
						if (answer != null) {
							try {
								JSONObject json = new JSONObject(response);
								answer.onAnswer(json.optInt("code"), json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Runs for any 200 body, including server codes other than 1 and text that
						// is not JSON, so callers must read the code themselves.
						requestListener.onSuccess(response);
					}
				});
			}
		}).start();
	}

	/**
	 * "token" and "uid" are required: if either is missing, getString throws before
	 * setSuccessPassport and setAccountType run. "tpToken" is optional and becomes "" when absent.
	 */
	private static void keepAccount(JSONObject json, String passportId, int accountType) throws JSONException {
		KingSoftAccountData data = KingSoftAccountData.getInstance();
		data.setSuccessPassport(passportId, json.getString("token"), json.getString("uid"));
		data.setAccountType(accountType);
		data.setTpToken(json.optString("tpToken"));
	}

	/**
	 * Login with the page's account and password.
	 */
	public static void loginCall(final BaseView view, HttpResponse.RequestListener requestListener) {
		KSRequestParams params = params();
		params.put("passportId", view.getPassport());
		params.put("password", view.getPassword());
		params.put("source", capCheSource);
		post("/login", params, new Answer() {
			public void onAnswer(int code, JSONObject json) throws JSONException {
				// Passports that StringUtil.isEmail accepts get type 1 and others get type 2; on
				// success only the account is kept, and the listener hears only of failures.
				if (code == 1) {
					keepAccount(json, view.getPassport(), StringUtil.isEmail(view.getPassport()) ? 1 : 2);
				} else {
					toastCode(code);
					if (listener() != null) {
						listener().onLoginToPassportFail(String.valueOf(code), json.optString("msg"));
					}
				}
			}
		}, requestListener);
	}

	/**
	 * Login with the saved passport, token and uid.
	 */
	public static void tokenLoginCall(BaseView view, HttpResponse.RequestListener requestListener) {
		KSRequestParams params = params();
		// Sends the values saved by the last setSuccessPassport.
		params.put("passportId", SdkPreference.getOnSuccessPassport());
		params.put("token", SdkPreference.getAuthToken());
		params.put("uid", SdkPreference.getUid());
		post("/tokenLogin", params, new Answer() {
			public void onAnswer(int code, JSONObject json) {
				if (code == 1) {
					// Saving them again also refreshes the time stored for this passport in the
					// history.
					KingSoftAccountData.getInstance().setSuccessPassport(SdkPreference.getOnSuccessPassport(),
							SdkPreference.getAuthToken(), SdkPreference.getUid());
					KingSoftAccountData.getInstance().setAccountType(SdkPreference.getUid().contains(EXP_MARK) ? 3 : 2);
					if (listener() != null) {
						listener().onAutoLoginSuccess();
					}
				} else if (listener() != null) {
					listener().onAutoLoginFail();
				}
			}
		}, requestListener);
	}

	/**
	 * Quick login: a new guest account.
	 */
	public static void registerExpPlayerCall(Activity activity, HttpResponse.RequestListener requestListener) {
		// Sends appId only; keepAccount's empty passport keeps guest accounts out of the history.
		post("/guest", params(), new Answer() {
			public void onAnswer(int code, JSONObject json) throws JSONException {
				if (code == 1) {
					keepAccount(json, "", 3);
					if (listener() != null) {
						listener().onQuickLoginSuccess(json.getString("uid"));
					}
				} else if (listener() != null) {
					listener().onQuickLoginFail(json.optString("msg"));
				}
			}
		}, requestListener);
	}

	/**
	 * Login with a third party's access token.
	 */
	public static void thirdLoginCall(Activity activity, KSRequestParams params,
			HttpResponse.RequestListener requestListener) {
		params.put("appId", Session.getAppId());
		post("/thirdLogin", params, new Answer() {
			public void onAnswer(int code, JSONObject json) throws JSONException {
				if (code == 1) {
					// optString gives "" when the server sends no passportId, which also leaves
					// the history untouched.
					keepAccount(json, json.optString("passportId"), 4);
				}
			}
		}, requestListener);
	}

	/**
	 * Whether the page's email is registered (701: it is not).
	 */
	public static void isExistEmailPassportCall(BaseView view, boolean isEmail,
			HttpResponse.RequestListener requestListener) {
		KSRequestParams params = params();
		params.put("passportId", view.getEmail());
		// With no Answer, the caller reads the code, such as 701, from the response itself.
		post("/isExist", params, null, requestListener);
	}

	/**
	 * Has the server mail a register code to the page's email.
	 */
	public static void sendEmailCall(BaseView view, HttpResponse.RequestListener requestListener) {
		KSRequestParams params = params();
		params.put("email", view.getEmail());
		post("/sendEmail", params, null, requestListener);
	}

	/**
	 * Registers the page's email with its code and password; the new account is logged in and
	 * the login page follows.
	 */
	public static void registerCall(final BaseView view, HttpResponse.RequestListener requestListener) {
		KSRequestParams params = params();
		params.put("email", view.getEmail());
		params.put("code", view.getVerifCode());
		params.put("password", view.getPassword());
		post("/register", params, new Answer() {
			public void onAnswer(int code, JSONObject json) throws JSONException {
				if (code == 1) {
					keepAccount(json, view.getEmail(), 1);
					// Turns on auto-login before the login page opens, and the listener is told
					// before the page is shown.
					SdkPreference.setAutoLogin(true);
					if (listener() != null) {
						listener().onRegistToPassportSuccess(json.getString("uid"));
					}
					PopupActivity.show(5001, null);
				} else {
					toastCode(code);
					if (listener() != null) {
						listener().onRegistToPassportFail(String.valueOf(code), json.optString("msg"));
					}
				}
			}
		}, requestListener);
	}

	/**
	 * Has the server send a reset code for the page's account to its email or phone.
	 */
	public static void forgetPasswordcall(BaseView view, HttpResponse.RequestListener requestListener) {
		KSRequestParams params = params();
		params.put("passportId", view.getPassport());
		post("/forget", params, null, requestListener);
	}

	/**
	 * Sets the page's new password with the code; the account is logged in with it.
	 */
	public static void resetPasswordcall(final BaseView view, HttpResponse.RequestListener requestListener) {
		KSRequestParams params = params();
		params.put("passportId", view.getPassport());
		params.put("code", view.getVerifCode());
		params.put("password", view.getPassword());
		post("/resetPassword", params, new Answer() {
			public void onAnswer(int code, JSONObject json) throws JSONException {
				if (code == 1) {
					// Uses the same email rule for the type as loginCall; no listener is told.
					keepAccount(json, view.getPassport(), StringUtil.isEmail(view.getPassport()) ? 1 : 2);
				} else {
					toastCode(code);
				}
			}
		}, requestListener);
	}

	/**
	 * Binds the account logged in now to the passport kept for binding; confirm binds even when
	 * the server asks to confirm first (715), which opens the confirm page.
	 */
	public static void bindPassportCall(BaseView view, HttpResponse.RequestListener requestListener, boolean confirm) {
		final KingSoftAccountData data = KingSoftAccountData.getInstance();
		KSRequestParams params = accountParams();
		params.put("passportId", data.getBindingPassportId());
		params.put("password", data.getBindingPassportpwd());
		// Sent as "true" or "false".
		params.put("confirm", String.valueOf(confirm));
		params.put("source", capCheSource);
		post("/bind", params, new Answer() {
			public void onAnswer(int code, JSONObject json) throws JSONException {
				if (code == 1) {
					// The binding passport becomes the current account, with type 2.
					keepAccount(json, data.getBindingPassportId(), 2);
					if (listener() != null) {
						listener().onModifyPassportInformationSuccess();
					}
				} else if (code == 715) {
					// Codes other than 1 and 715 reach only the caller's listener.
					PopupActivity.show(PopupActivity.CONFIRM_BIND, null);
				}
			}
		}, requestListener);
	}

	public static void logoutCall(HttpResponse.RequestListener requestListener) {
		post("/logout", accountParams(), null, requestListener);
	}

	public static void orderAddrCall(Activity activity, PayRequest payRequest,
			HttpResponse.RequestListener requestListener) {
		// The order request carries the logged-in account plus the purchase's sku, amount, ext and
		// channel.
		KSRequestParams params = accountParams();
		params.put("sku", payRequest.getSkuName());
		params.put("amount", payRequest.getAmount());
		params.put("ext", payRequest.getExt());
		params.put("channelId", payRequest.getChannelId());
		post("/order", params, null, requestListener);
	}

	public static void noticAddrCall(Activity activity, PayRequest payRequest, String data,
			HttpResponse.RequestListener requestListener) {
		KSRequestParams params = accountParams();
		params.put("orderId", payRequest.getOrderId());
		params.put("tradeNo", payRequest.getTradeNo());
		params.put("data", data);
		post("/notice", params, null, requestListener);
	}

	/**
	 * The ad service's content for a tag.
	 */
	public static void advertCall(HashMap<String, Object> advertInfo, HttpResponse.RequestListener requestListener) {
		KSRequestParams params = params();
		// String.valueOf turns a missing key into the text "null", which is what is sent then.
		params.put("type", String.valueOf(advertInfo.get("type")));
		params.put("tag", String.valueOf(advertInfo.get("tag")));
		post("/advert", params, null, requestListener);
	}
}
