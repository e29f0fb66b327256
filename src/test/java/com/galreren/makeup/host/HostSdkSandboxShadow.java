/*
 * Shadow of SdkSandboxActivityAuthority, a class outside the public SDK, whose check always
 * answers false, so startActivityNow takes its normal path when LocalActivityManager starts tab
 * activities.
 */
package com.galreren.makeup.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: no intent is an SDK sandbox activity intent, so
 * ActivityThread.startActivityNow (used by LocalActivityManager for tabs) runs.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
		isInAndroidSdk = false)
public class HostSdkSandboxShadow {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
