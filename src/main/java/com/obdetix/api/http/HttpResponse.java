package com.obdetix.api.http;

/**
 * An HttpMethod call's answer: the server's response text, or the HTTP status of a failed call
 * (0 when the server could not be reached).
 */
public class HttpResponse {

	public interface RequestListener {
		void onSuccess(String response);

		void onFailure(int statusCode);
	}
}
