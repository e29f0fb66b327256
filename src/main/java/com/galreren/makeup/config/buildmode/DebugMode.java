/*
 * run swaps the calling thread's StrictMode policy and stop restores it, so both must be called on
 * the same thread.
 */
package com.galreren.makeup.config.buildmode;

import android.os.StrictMode;

import com.galreren.makeup.config.log.DebugLog;

/**
 * Debug build: while running, network access on the main thread is logged by StrictMode.
 */
public class DebugMode implements BuildMode {
	private static final String LOG_TAG = DebugMode.class.getSimpleName();

	private StrictMode.ThreadPolicy mOldPolicy;

	@Override
	public void run() {
		mOldPolicy = StrictMode.getThreadPolicy();
		// The new policy is built from the old one, so checks already in force stay on and only
		// network detection with a log penalty is added.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(mOldPolicy)
				.detectNetwork().penaltyLog().build());
		DebugLog.e(LOG_TAG, "debug mode on");
	}

	@Override
	public void stop() {
		// The old policy is null when run never happened or stop already ran, so a second stop
		// leaves the current policy alone.
		if (mOldPolicy != null) {
			StrictMode.setThreadPolicy(mOldPolicy);
			mOldPolicy = null;
		}
		DebugLog.e(LOG_TAG, "debug mode off");
	}
}
