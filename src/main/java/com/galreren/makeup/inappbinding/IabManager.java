/*
 * A singleton created on first use holds the helper, the activity and the visibility listener from
 * the latest startSetup call. A successful setup leads into an asynchronous inventory query, whose
 * listener turns ownership of SKU_ADMOD into a visibility flag. The hosting activity must pass its
 * activity results to onHandleActivityResult for a purchase to complete. onDestroy releases the
 * helper, after which the callbacks find a null helper and stop.
 */
package com.galreren.makeup.inappbinding;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Single owner of the billing helper. startSetup sets it up and checks whether the remove-ads item
 * is owned; the listener hears true while it is not (ads and the buy row stay visible) and false
 * once it is, including right after a successful purchase.
 */
public class IabManager {
	private static final String TAG = "IabManager";
	public static final String SKU_ADMOD = "admod_makeup";
	private static final int RC_REQUEST = 10001;

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static IabManager instance;

	private IabHelper mHelper;
	private Activity mActivity;
	private onUpdateBuyItem mListener;

	private IabManager() {
	}

	public static IabManager getInstance() {
		if (instance == null) {
			instance = new IabManager();
		}
		return instance;
	}

	public void startSetup(Activity activity, onUpdateBuyItem listener) {
		mActivity = activity;
		mListener = listener;
		// A new helper is made on every call. The callbacks below read the mHelper field, not this
		// particular instance, so they act on whichever helper is current.
		mHelper = new IabHelper(activity);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.e(TAG, "Problem setting up in-app billing: " + result);
					return;
				}
				// onDestroy may have run while setup was still in progress; the inventory query is
				// skipped in that case.
				if (mHelper == null) {
					return;
				}
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (mHelper == null) {
				return;
			}
			if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result);
				return;
			}
			// Owning the item turns ads off, so the listener gets the negation: not owned reports
			// true (show) and owned reports false (hide).
			boolean owned = inventory.hasPurchase(SKU_ADMOD);
			if (mListener != null) {
				mListener.onUpdate(!owned);
			}
		}
	};

	/**
	 * @return true when the helper handled the result of its own purchase flow.
	 */
	public boolean onHandleActivityResult(int requestCode, int resultCode, Intent data) {
		// Before setup, or after onDestroy, the result is reported as not handled and left to the
		// caller.
		if (mHelper == null) {
			return false;
		}
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public void onDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
		}
		// Setting the field to null is what the null checks in the callbacks depend on to stop
		// work after destruction.
		mHelper = null;
	}

	/**
	 * Starts buying the remove-ads item. On success the update listener hears false before the
	 * caller's listener gets the result.
	 */
	public void buyAdmodItem(final IabHelper.OnIabPurchaseFinishedListener listener) {
		// Needs startSetup to have run first, because it uses the stored helper and activity.
		// RC_REQUEST is the request code that onHandleActivityResult later hands back to the
		// helper.
		mHelper.launchPurchaseFlow(mActivity, SKU_ADMOD, RC_REQUEST,
				new IabHelper.OnIabPurchaseFinishedListener() {

					@Override
					public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
						// Only a successful purchase of this exact SKU hides the ads. The caller's
						// listener is told in every case, including failures.
						if (result.isSuccess() && purchase != null
								&& SKU_ADMOD.equals(purchase.getSku())) {
							if (mListener != null) {
								mListener.onUpdate(false);
							}
						}
						if (listener != null) {
							listener.onIabPurchaseFinished(result, purchase);
						}
					}
				});
	}
}
