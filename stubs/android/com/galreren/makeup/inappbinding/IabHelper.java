// Plain stand-in for Google's in-app billing helper (IabHelper), not the real one: no store is
// contacted. Setup succeeds, nothing is owned and a purchase ends unpaid, unless a test has called
// setOwnedForTest(sku); then inventory queries report that item owned and buying it succeeds.
package com.galreren.makeup.inappbinding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private static Set<String> sOwned = new HashSet<String>();

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/** For tests only: from now on the item counts as owned. */
	public static void setOwnedForTest(String sku) {
		sOwned.add(sku);
	}

	public IabHelper(Context ctx) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// This answers before startSetup returns, while the real helper answers only once the
		// billing service is bound.
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		// The listener is called at once on the calling thread, while the real helper queries on a
		// background thread.
		Inventory inv = new Inventory();
		for (String sku : sOwned) {
			inv.addPurchase(new Purchase(sku));
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		if (sOwned.contains(sku)) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		}
	}

	/** No purchase flow ever waits for an activity result here. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
