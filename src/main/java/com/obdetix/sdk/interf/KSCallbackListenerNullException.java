package com.obdetix.sdk.interf;

/**
 * Thrown when an SDK call that needs a KSCallbackListener is given none.
 */
public class KSCallbackListenerNullException extends Exception {

	private static final long serialVersionUID = 1L;

	public KSCallbackListenerNullException(String message) {
		super(message);
	}
}
