/*
 * Holds one page's state: its activity, a frame layout built on demand around a single full-size
 * web view, and the passport, password, token, uid, email, phone number and verification code the
 * user entered. setActivity must run before the layout or web view is first asked for, because
 * both are built from that activity.
 */
package com.obdetix.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * A page's web view in its layout, and the values the page's user entered, which HttpMethod
 * sends.
 */
public class BaseView {

	private Activity mActivity;
	private FrameLayout webLayout;
	private WebView webView;

	/**
	 * The fields start as empty strings, so readers get "" until a setter runs. The setters store
	 * whatever they are given, null included.
	 */
	private String passport = "";
	private String password = "";
	private String token = "";
	private String uid = "";
	private String email = "";
	private String phoneNumber = "";
	private String verifCode = "";

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public View getWebLayout() {
		// Built only once. Later calls return the same layout, so each BaseView creates at most
		// one web view.
		if (webLayout == null) {
			webLayout = new FrameLayout(mActivity);
			webView = new WebView(mActivity);
			webLayout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return webLayout;
	}

	public WebView getWebView() {
		// Called for its side effect: it makes sure the web view exists before it is returned.
		getWebLayout();
		return webView;
	}

	public String getPassport() {
		return passport;
	}

	public void setPassport(String passport) {
		this.passport = passport;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getVerifCode() {
		return verifCode;
	}

	public void setVerifCode(String verifCode) {
		this.verifCode = verifCode;
	}
}
