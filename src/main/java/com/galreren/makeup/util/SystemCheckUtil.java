/*
 * Checks device and environment state: network connectivity, soft keyboard, external storage,
 * whether an intent can be resolved, SDK level and system features. isOnline and isStorageMount
 * are instance methods; isOnline uses the Context captured by the first getInstance call. The
 * static helpers take whatever context or activity is passed to them.
 */
package com.galreren.makeup.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class SystemCheckUtil {
	/**
	 * This field is public. Like getInstance, it keeps the context from the first call.
	 */
	public static SystemCheckUtil INSTANCE;
	private Context mContext;

	public SystemCheckUtil(Context context) {
		mContext = context;
	}

	public static SystemCheckUtil getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new SystemCheckUtil(context);
		}
		return INSTANCE;
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means there is no default network, which returns false. Otherwise
		// the result is whether that network is connected right now.
		return (cm.getActiveNetworkInfo() == null) ? false : cm.getActiveNetworkInfo().isConnected();
	}

	public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)
        activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view. With nothing focused there is no token, so
        // the keyboard is left alone.
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

	public boolean isStorageMount() {
		// Returns true only for a read-write mount. A read-only mount or removed media returns
		// false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	/************************************************************************
	**check an activity can handle this intent or not
	************************************************************************/
	public static boolean isAvailable(Context ctx, Intent intent) {
		// MATCH_DEFAULT_ONLY keeps only activities with the default category, which is what
		// startActivity resolves against. An empty list means startActivity would find no handler.
		final PackageManager mgr = ctx.getPackageManager();
		List<ResolveInfo> list =
			mgr.queryIntentActivities(intent, 
					PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	/************************************************************************
	**as the docs, supporting API >= value , return true or false
	************************************************************************/
	public static boolean checkBuildVersion(int minimum_version) {
		// For example, checkBuildVersion(21) is true on API level 21 and above.
		return Build.VERSION.SDK_INT >= minimum_version;
	}
	
	/***************************************************************
	*check a device has a system feature (e.g. camera) or not
	***************************************************************/
		
	public static boolean checkFeature(Context context, String feature) {
		// A null context or package manager returns false instead of throwing.
		return 
			context != null && context.getPackageManager() != null && context.getPackageManager().hasSystemFeature(feature);
	}
	public static boolean checkCamera(Context context) {
		return checkFeature(context, PackageManager.FEATURE_CAMERA);
	}
}
