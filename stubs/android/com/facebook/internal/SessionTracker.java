/*
 * Plain stand-in for the Facebook SDK 3 (sign-in service), not the real library.
 * Follows the active Session: getSession() is the active one, getOpenSession() the same when it
 * is open, else null. Its callback is called (on the main looper) when the active session opens,
 * gets new permissions or closes.
 */
package com.facebook.internal;

import android.content.Context;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.List;

public class SessionTracker {
	private static final List<SessionTracker> sTrackers = new ArrayList<SessionTracker>();

	private final Context mContext;
	private final Session.StatusCallback mCallback;

	public SessionTracker(Context context, Session.StatusCallback callback) {
		mContext = context;
		mCallback = callback;
		// Every tracker stays in sTrackers and gets callbacks for the rest of the run, while the
		// SDK's tracker can be stopped with stopTracking.
		sTrackers.add(this);
	}

	public Session getSession() {
		return Session.getActiveSession();
	}

	public Session getOpenSession() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			return session;
		}
		return null;
	}

	/**
	 * Called by Session after its state changed; only changes of the active session are passed on.
	 */
	public static void sessionChanged(Session session, SessionState state, Exception exception) {
		if (session != Session.getActiveSession()) {
			return;
		}
		for (SessionTracker tracker : new ArrayList<SessionTracker>(sTrackers)) {
			if (tracker.mCallback != null) {
				tracker.mCallback.call(session, state, exception);
			}
		}
	}
}
