package com.galreren.makeup.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: with no methods, TabHost runs Android's own code, so intent tabs start their
 * activities as on a device.
 */
@Implements(TabHost.class)
public class HostTabHostShadow extends ShadowViewGroup {
}
