/*
 * Plain stand-in for the Facebook SDK 3 (sign-in service), not the real library.
 * The error a Response carries when its Request could not be answered (no open session).
 */
package com.facebook;

/**
 * Holds only a message, kept as given.
 */
public class FacebookRequestError {
	private final String mErrorMessage;

	public FacebookRequestError(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	@Override
	public String toString() {
		return "FacebookRequestError: " + mErrorMessage;
	}
}
