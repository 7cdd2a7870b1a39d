package com.obdetix.distributors.twitter;

import com.obdetix.KingSoftConfig;

import java.util.HashMap;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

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
			String server = KingSoftConfig.getServerUrl();
			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setOAuthConsumerKey(KingSoftConfig.getValue("twitterConsumerKey"))
					.setOAuthConsumerSecret(KingSoftConfig.getValue("twitterConsumerSecret"))
					.setOAuthRequestTokenURL(server + "/oauth/request_token")
					.setOAuthAuthorizationURL(server + "/oauth/authorize")
					.setOAuthAuthenticationURL(server + "/oauth/authenticate")
					.setOAuthAccessTokenURL(server + "/oauth/access_token")
					.setRestBaseURL(server + "/1.1/");
			twitterFactory = new TwitterFactory(cb.build());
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
