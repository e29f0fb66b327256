/*
 * Plain stand-in for the Facebook SDK 3 (sign-in service), not the real library.
 * The states a Session goes through: created, opened (permissions granted or updated), and the
 * two closed ends (a login that did not happen, or a session closed by the app).
 */
package com.facebook;

/**
 * Unlike the Facebook SDK's enum, this has no OPENING state, so a Session goes from CREATED
 * straight to OPENED or CLOSED_LOGIN_FAILED.
 */
public enum SessionState {
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED_LOGIN_FAILED,
	CLOSED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return this == CLOSED_LOGIN_FAILED || this == CLOSED;
	}
}
