// Stand-in for the Google Play billing helper: not the real thing, only the members this app calls.
package com.android.iabutil;

public class TPurchase {
	private final String mSku;

	TPurchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
