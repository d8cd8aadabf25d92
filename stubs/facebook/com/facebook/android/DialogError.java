package com.facebook.android;

/**
 * Stand-in for the old Facebook Android SDK's DialogError (see Facebook.java).
 */
public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
