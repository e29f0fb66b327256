/*
 * IabManager calls it after the inventory query and after a successful remove-ads purchase.
 */
package com.galreren.makeup.inappbinding;

/**
 * Told whether the remove-ads row and the ads should stay visible (true while the item is not
 * owned).
 */
public interface onUpdateBuyItem {
	public void onUpdate(boolean visible);
}
