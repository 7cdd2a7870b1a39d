package com.obdetix.distributors.twitter;

import com.obdetix.KingSoftConfig;

import java.util.HashMap;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

/**
 * twitter4j set up from the app's config: the consumer key and secret, the callback URL, and the
 * server (KingSoftConfig's "server", the passport stand-in in tests and the start) that
 * answers the OAuth and status calls. Also keeps a share waiting for a login.
 */
public class TwitterUtil {

	private static TwitterUtil _instance = null;

	private TwitterFactory twitterFactory;
	private HashMap<String, Object> shareInfo = new HashMap<String, Object>();

	public static TwitterUtil getInstance() {
		if (_instance == null) {
			_instance = new TwitterUtil();
		}
		return _instance;
	}

	public TwitterFactory getTwitterFactory() {
		if (twitterFactory == null) {
			// twitter4j's own settings, which it reads once, before its first use (a request token's
			// authentication URL comes from them alone).
			String server = KingSoftConfig.getServerUrl();
			System.setProperty("twitter4j.oauth.consumerKey", KingSoftConfig.getValue("twitterConsumerKey"));
			System.setProperty("twitter4j.oauth.consumerSecret", KingSoftConfig.getValue("twitterConsumerSecret"));
			System.setProperty("twitter4j.oauth.requestTokenURL", server + "/oauth/request_token");
			System.setProperty("twitter4j.oauth.authorizationURL", server + "/oauth/authorize");
			System.setProperty("twitter4j.oauth.authenticationURL", server + "/oauth/authenticate");
			System.setProperty("twitter4j.oauth.accessTokenURL", server + "/oauth/access_token");
			System.setProperty("twitter4j.restBaseURL", server + "/1.1/");
			twitterFactory = new TwitterFactory();
		}
		return twitterFactory;
	}

	public static Twitter getTwitter() {
		return getInstance().getTwitterFactory().getInstance();
	}

	public static String getCallbackUrl() {
		return KingSoftConfig.getValue("twitterCallbackUrl");
	}

	/**
	 * A new request token for the callback URL; null when it could not be had.
	 */
	public RequestToken getRequestToken() {
		try {
			return getTwitter().getOAuthRequestToken(getCallbackUrl());
		} catch (TwitterException e) {
			e.printStackTrace();
			return null;
		}
	}

	public HashMap<String, Object> getShareInfo() {
		return shareInfo;
	}

	/**
	 * null drops the waiting share.
	 */
	public void setShareInfo(HashMap<String, Object> shareInfo) {
		this.shareInfo = shareInfo == null ? new HashMap<String, Object>() : shareInfo;
	}
}
