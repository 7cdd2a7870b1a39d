package com.telratec.tggame;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * String sets in preferences. The stored set is copied both ways, since preferences must not be
 * handed a set that the caller goes on changing.
 */
public class SharedPreferencesHandler {
	public static Set<String> getStringSet(SharedPreferences prefs, String key, Set<String> defValues) {
		Set<String> set = prefs.getStringSet(key, null);
		return set == null ? defValues : new HashSet<String>(set);
	}

	public static void putStringSet(SharedPreferences.Editor editor, String key, Set<String> values) {
		editor.putStringSet(key, new HashSet<String>(values));
	}
}
