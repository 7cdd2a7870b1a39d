package com.obdetix.sdk.interf;

/**
 * Receives the result of an SDK call: a status and its data.
 */
public interface KSCallbackListener<T> {

	public void callback(int status, T data);
}
