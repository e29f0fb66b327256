package com.galreren.makeup.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * The host's part: with no methods, TabHost.TabSpec runs Android's own code.
 */
@Implements(TabHost.TabSpec.class)
public class HostTabSpecShadow {
}
