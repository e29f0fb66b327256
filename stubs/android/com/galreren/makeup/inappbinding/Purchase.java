// Plain stand-in for Google's in-app billing helper (Purchase), not the real one.
package com.galreren.makeup.inappbinding;

public class Purchase {
	private String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
