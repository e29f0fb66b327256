package com.galreren.makeup.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part: with no methods, ActivityGroup and its LocalActivityManager run Android's own
 * code, so getCurrentActivity() gives the tab's embedded activity.
 */
@Implements(ActivityGroup.class)
public class HostActivityGroupShadow extends ShadowActivity {
}
