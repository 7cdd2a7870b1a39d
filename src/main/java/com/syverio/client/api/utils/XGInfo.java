package com.syverio.client.api.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The channel's settings, read once from the assets file syverio_channel.properties when the
 * game's activity is first created.
 */
public class XGInfo {
	public static final String SETTINGS_FILE = "syverio_channel.properties";
	private static Properties settings = new Properties();

	public static void init(Context context) throws IOException {
		if (!settings.isEmpty()) {
			return;
		}
		Properties p = new Properties();
		InputStream in = context.getAssets().open(SETTINGS_FILE);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		settings = p;
	}

	public static String getValue(String key) {
		return settings.getProperty(key);
	}
}
