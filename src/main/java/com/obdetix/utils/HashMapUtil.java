/*
 * Turns a JSONObject into a HashMap of its top-level keys, and orders a map's entries by value
 * into a LinkedHashMap, whose iteration keeps that order.
 */
package com.obdetix.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HashMapUtil {

	public static HashMap<String, Object> jsonToHash(JSONObject json) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Values are stored as org.json returns them, so nested objects stay JSONObject and a
			// JSON null stays JSONObject.NULL.
			map.put(key, json.get(key));
		}
		return map;
	}

	/**
	 * The entries ordered by value, greatest first (for times: the latest first).
	 */
	public static Map<String, Object> sortByValues(HashMap<String, Object> map) {
		List<Map.Entry<String, Object>> entries = new ArrayList<Map.Entry<String, Object>>(map.entrySet());
		Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
			public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
				// Values are compared as text, so "9" sorts ahead of "10"; only values of equal
				// width, such as times in one format, come out in numeric order.
				return String.valueOf(b.getValue()).compareTo(String.valueOf(a.getValue()));
			}
		});
		LinkedHashMap<String, Object> sorted = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : entries) {
			sorted.put(e.getKey(), e.getValue());
		}
		return sorted;
	}
}
