/*
 * Robolectric shadow of Activity whose getParent answers the mParent field that Android sets for
 * an embedded activity. When that field is null it falls back to ShadowActivity's answer, so tab
 * activities find the group that started them.
 */
package com.galreren.makeup.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: an embedded (tab) activity answers getParent() with the parent Android gave it.
 */
@Implements(Activity.class)
public class HostActivityShadow extends ShadowActivity {
	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
		return parent != null ? parent : super.getParent();
	}
}
