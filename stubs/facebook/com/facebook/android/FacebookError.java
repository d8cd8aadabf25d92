package com.facebook.android;

/**
 * Stand-in for the old Facebook Android SDK's FacebookError (see Facebook.java).
 */
public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
