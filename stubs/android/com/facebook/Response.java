/*
 * Plain stand-in for the Facebook SDK 3 (sign-in service), not the real library.
 * The answer to a Request: the request itself and an error, null on success.
 */
package com.facebook;

public class Response {
	private final Request mRequest;
	private final FacebookRequestError mError;

	Response(Request request, FacebookRequestError error) {
		mRequest = request;
		mError = error;
	}

	public Request getRequest() {
		return mRequest;
	}

	public FacebookRequestError getError() {
		return mError;
	}

	@Override
	public String toString() {
		return "Response{" + mRequest + ", error: " + mError + "}";
	}
}
