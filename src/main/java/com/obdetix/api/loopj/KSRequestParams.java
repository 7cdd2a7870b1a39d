/*
 * Collects request parameters and renders them as a form-encoded string: key=value pairs joined by
 * '&', with each key and value URL-encoded as UTF-8.
 */
package com.obdetix.api.loopj;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request's parameters, sent form-encoded.
 */
public class KSRequestParams {

	/**
	 * Keeps keys in first-put order, so the encoded string lists them in that order. Putting a key
	 * again replaces its value but keeps its place.
	 */
	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// A null value is stored as an empty string, so put("a", null) renders as "a=".
		params.put(key, value == null ? "" : value);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
