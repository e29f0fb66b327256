/*
 * Plain stand-in for the Facebook SDK 3 (sign-in service), not the real library.
 * A Facebook session. No login screen is shown and nothing goes over the network: opening a
 * session signs in the user that the system property "facebook.user.id" names (with
 * "facebook.user.name", "facebook.user.email" and "facebook.user.birthday", read by GraphUser)
 * and grants every permission asked, read or publish. With no "facebook.user.id" set the login
 * ends as a cancelled one: the session is CLOSED_LOGIN_FAILED.
 * The state changes when openForRead/openForPublish returns; the status callbacks are called
 * afterwards on the main looper, as when a login screen hands its result back.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.internal.SessionTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
	public static final String PROPERTY_USER_ID = "facebook.user.id";

	private static Session sActiveSession;

	private final Context mContext;
	private String mApplicationId;
	private SessionState mState = SessionState.CREATED;
	private final List<String> mPermissions = new ArrayList<String>();

	public Session(Context context) {
		// The application id stays null here, while the Facebook SDK's Session(Context) reads it
		// from the manifest's com.facebook.sdk.ApplicationId meta-data.
		mContext = context;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public SessionState getState() {
		return mState;
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	public boolean isClosed() {
		return mState.isClosed();
	}

	public String getApplicationId() {
		return mApplicationId;
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(mPermissions));
	}

	public void openForRead(OpenRequest openRequest) {
		open(openRequest);
	}

	public void openForPublish(OpenRequest openRequest) {
		open(openRequest);
	}

	/**
	 * Grants the permissions asked to an open session; a closed one stays closed.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		// The Facebook SDK throws UnsupportedOperationException for a session that is not open,
		// instead of returning quietly as here.
		if (!isOpened()) {
			return;
		}
		grant(newPermissionsRequest.mPermissions);
		changeState(SessionState.OPENED_TOKEN_UPDATED, null, null);
	}

	public void closeAndClearTokenInformation() {
		mPermissions.clear();
		changeState(SessionState.CLOSED, null, null);
	}

	/**
	 * No login screen is ever started here, so no result belongs to the session.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	private void open(OpenRequest openRequest) {
		// This opens again from any state and grants read and publish permissions alike. The
		// Facebook SDK throws UnsupportedOperationException when the session was already opened,
		// and FacebookException for a publish permission passed to openForRead.
		if (System.getProperty(PROPERTY_USER_ID) != null) {
			grant(openRequest.mPermissions);
			changeState(SessionState.OPENED, openRequest.mCallback, null);
		} else {
			changeState(SessionState.CLOSED_LOGIN_FAILED, openRequest.mCallback,
					new Exception("Log in cancelled by the user"));
		}
	}

	private void grant(List<String> permissions) {
		if (permissions == null) {
			return;
		}
		for (String permission : permissions) {
			if (!mPermissions.contains(permission)) {
				mPermissions.add(permission);
			}
		}
	}

	private void changeState(final SessionState state, final StatusCallback callback,
			final Exception exception) {
		mState = state;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.call(Session.this, state, exception);
				}
				SessionTracker.sessionChanged(Session.this, state, exception);
			}
		});
	}

	@Override
	public String toString() {
		return "Session{state: " + mState + ", permissions: " + mPermissions + "}";
	}

	public interface StatusCallback {
		public void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder {
		private final Context mContext;
		private String mApplicationId;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setApplicationId(String applicationId) {
			mApplicationId = applicationId;
			return this;
		}

		public Session build() {
			Session session = new Session(mContext);
			session.mApplicationId = mApplicationId;
			return session;
		}
	}

	public static class OpenRequest {
		private final Activity mActivity;
		private final Fragment mFragment;
		private List<String> mPermissions;
		private StatusCallback mCallback;

		public OpenRequest(Activity activity) {
			mActivity = activity;
			mFragment = null;
		}

		public OpenRequest(Fragment fragment) {
			mActivity = null;
			mFragment = fragment;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			mPermissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final Activity mActivity;
		private final List<String> mPermissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			mActivity = activity;
			mPermissions = permissions;
		}
	}
}
