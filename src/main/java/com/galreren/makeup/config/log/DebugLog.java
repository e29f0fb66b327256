/*
 * Calls Log.e only when BuildConfig.DEBUG is true; callers still build the message string in every
 * build.
 */
package com.galreren.makeup.config.log;

import android.util.Log;

import com.altelio.BuildConfig;

/**
 * Logging that is written only in debug builds.
 */
public class DebugLog {
	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
