package com.galreren.makeup.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part: with no methods, TabActivity runs Android's own code.
 */
@Implements(TabActivity.class)
public class HostTabActivityShadow extends ShadowActivity {
}
