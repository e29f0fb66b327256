/*
 * Plain stand-in for the app's Twitter helper, not a real Twitter client: it only keeps an access
 * token, which resetAccessToken clears. Nothing is posted to Twitter.
 */
package com.galreren.makeup.twitter;

public class TwitterApp {
	private String mAccessToken;
	private String mAccessTokenSecret;

	public void resetAccessToken() {
		mAccessToken = null;
		mAccessTokenSecret = null;
	}
}
