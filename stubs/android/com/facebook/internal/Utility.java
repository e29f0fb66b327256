/*
 * Plain stand-in for the Facebook SDK 3 (sign-in service), not the real library.
 * getMetadataApplicationId reads the application id from the manifest's <meta-data> named
 * "com.facebook.sdk.ApplicationId" (null when there is none). No web login page is ever shown
 * here, so there are no Facebook cookies to clear.
 */
package com.facebook.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class Utility {
	public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

	private Utility() {
	}

	public static String getMetadataApplicationId(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object value = ai.metaData.get(APPLICATION_ID_PROPERTY);
				return value == null ? null : String.valueOf(value);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	public static void clearFacebookCookies(Context context) {
		// Nothing to clear: the stand-in keeps no cookies.
	}
}
