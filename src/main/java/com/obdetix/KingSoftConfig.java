package com.obdetix;

import com.obdetix.sdk.Session;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The account SDK's settings, from assets/kingsoft_config.properties. A Java system property
 * "kingsoft.<key>" of the same name overrides one (tests and the start give the server so).
 */
public class KingSoftConfig {

	private static Properties config;

	public static String getValue(String key) {
		String value = System.getProperty("kingsoft." + key);
		if (value != null) {
			return value;
		}
		if (config == null) {
			config = new Properties();
			try {
				InputStream in = Session.getCurrentContext().getAssets().open("kingsoft_config.properties");
				config.load(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return config.getProperty(key, "");
	}

	private static boolean isTrue(String key) {
		return "true".equals(getValue(key));
	}

	/**
	 * The passport server HttpMethod calls, e.g. http://localhost:8090
	 */
	public static String getServerUrl() {
		return getValue("server");
	}

	public static int getAccountHistoryLimit() {
		return Integer.parseInt(getValue("accountHistoryLimit"));
	}

	public static boolean isXoyobox() {
		return isTrue("xoyobox");
	}

	public static boolean isUsePurge() {
		return isTrue("usePurge");
	}

	public static boolean isDisplayFacebook() {
		return isTrue("displayFacebook");
	}

	public static boolean isDisplayTwitter() {
		return isTrue("displayTwitter");
	}

	public static boolean isDisplayGoogle() {
		return isTrue("displayGoogle");
	}

	public static boolean isDisplayMicrosoft() {
		return isTrue("displayMicrosoft");
	}

	public static boolean isDisplayLanguageBar() {
		return isTrue("displayLanguageBar");
	}
}
