/*
 * Plain stand-in for the old AdMob SDK, not the real library.
 * The size of an ad banner in dp; SMART_BANNER fills the width (-1) and is 50dp tall.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	private final int mWidth;
	private final int mHeight;

	public AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
