/*
 * Hosts ShareWishListScreen and keeps a static reference to the live instance for getInstance. The
 * reference is set in setConfigApp and cleared in onDestroy only while it still points at this
 * object, so an older instance being destroyed never clears a newer one.
 */
package com.galreren.makeup.activity;

import com.galreren.makeup.activity.baseactivity.BaseFragmentActivity;
import com.galreren.makeup.app.screen.BaseScreen;
import com.galreren.makeup.screen.ShareWishListScreen;

/**
 * Share wish list activity
 * 
 */

public class ShareWishListActivity extends BaseFragmentActivity {
	// declare the Share Wish List Activity
	private static ShareWishListActivity mInstance;

	@Override
	protected Class<? extends BaseScreen> getScreenContent() {
		return ShareWishListScreen.class;
	}

	// Runs in every onCreate, before the first screen is added.
	@Override
	protected void setConfigApp() {
		mInstance = this;
	}

	@Override
	protected void onDestroy() {
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}

	/**
	 * Get the activity instance
	 * 
	 * @return mInstance
	 */
	public static ShareWishListActivity getInstance() {
		// Returns null before any instance is configured or after the current one is destroyed.
		return mInstance;
	}

}
