/*
 * Plain stand-in for the old AdMob SDK, not the real library.
 * A banner that only says "Ad": a TextView as tall as its AdSize. loadAd remembers the request
 * and fetches nothing; destroy drops it.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * This banner is a TextView, while the AdMob SDK's AdView is a RelativeLayout.
 */
public class AdView extends TextView {
	private final AdSize mAdSize;
	private final String mAdUnitId;
	private AdRequest mAdRequest;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		mAdSize = adSize;
		mAdUnitId = adUnitId;
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		setBackgroundColor(Color.LTGRAY);
		setHeight((int) (adSize.getHeight() * activity.getResources().getDisplayMetrics().density));
	}

	public void loadAd(AdRequest adRequest) {
		mAdRequest = adRequest;
	}

	public AdRequest getAdRequest() {
		return mAdRequest;
	}

	public AdSize getAdSize() {
		return mAdSize;
	}

	public String getAdUnitId() {
		return mAdUnitId;
	}

	public void destroy() {
		mAdRequest = null;
	}
}
