package com.obdetix.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdetix.api.WebMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Loads the SDK's pages from assets, runs their JS functions and reads the kingsoft:// links
 * they follow. A call made before its page has finished loading waits for it.
 */
public class WebUtil {

	private static final Map<WebView, List<String>> pending = new WeakHashMap<WebView, List<String>>();

	public interface WebPageEvent {
		void onPageFinished(WebView view, String url);

		boolean shouldOverrideUrlLoading(WebView view, String url);
	}

	/**
	 * Loads the asset page at path (with the user's language, when one is set) and hands its
	 * events to event.
	 */
	public static void loadWeb(Activity activity, WebView webView, String path, final WebPageEvent event) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return event.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				event.onPageFinished(view, url);
				List<String> calls = pending.remove(view);
				if (calls != null) {
					view.evaluateJavascript(TextUtils.join(";", calls), null);
				}
			}
		});
		String language = SdkPreference.getUserLanguage();
		webView.loadUrl("file:///android_asset" + path + (TextUtils.isEmpty(language) ? "" : "?language=" + language));
	}

	/**
	 * Runs js on the page at once when it has finished loading, else when it finishes.
	 */
	public static void loadOnThread(boolean isFinish, final WebView webView, final String js) {
		if (isFinish) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					webView.evaluateJavascript(js, null);
				}
			});
		} else {
			List<String> calls = pending.get(webView);
			if (calls == null) {
				calls = new ArrayList<String>();
				pending.put(webView, calls);
			}
			calls.add(js);
		}
	}

	/**
	 * A call of the page's JS function method with the given arguments, e.g.
	 * getJS("setCountdown", "60", "s") gives setCountdown("60","s").
	 */
	public static String getJS(String method, Object... args) {
		StringBuilder js = new StringBuilder(method).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				js.append(',');
			}
			js.append(args[i] instanceof Boolean ? args[i].toString()
					: args[i] == null ? "null" : JSONObject.quote(args[i].toString()));
		}
		return js.append(')').toString();
	}

	/**
	 * The method of a kingsoft:// link: "kingsoft://login?account=a" gives "login".
	 */
	public static String getMethodName(String url) {
		String rest = url.startsWith(WebMethod.WEB_INTERFACE_HEADER)
				? url.substring(WebMethod.WEB_INTERFACE_HEADER.length()) : url;
		int q = rest.indexOf('?');
		if (q > -1) {
			rest = rest.substring(0, q);
		}
		return rest.endsWith("/") ? rest.substring(0, rest.length() - 1) : rest;
	}

	/**
	 * The link's query parameters, decoded.
	 */
	public static HashMap<String, String> getUrlParams(String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		int q = url.indexOf('?');
		if (q < 0) {
			return params;
		}
		for (String pair : url.substring(q + 1).split("&")) {
			int eq = pair.indexOf('=');
			try {
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} else if (pair.length() > 0) {
					params.put(pair, "");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return params;
	}
}
