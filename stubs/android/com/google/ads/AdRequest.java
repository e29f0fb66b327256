/*
 * Plain stand-in for the old AdMob SDK, not the real library.
 * What an AdView is asked to load; it only keeps the test devices named. Nothing is fetched.
 */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	private final Set<String> mTestDevices = new HashSet<String>();

	public AdRequest addTestDevice(String testDevice) {
		mTestDevices.add(testDevice);
		return this;
	}

	public Set<String> getTestDevices() {
		return mTestDevices;
	}
}
