// Stand-in for the Google Play billing helper: not the real thing, only the members this app calls.
package com.android.iabutil;

import java.util.ArrayList;
import java.util.List;

// A snapshot of the owned skus at query time; all of them are of type "inapp".
public class Inventory {
	private final List<String> mOwnedSkus;

	Inventory(List<String> ownedSkus) {
		mOwnedSkus = new ArrayList<String>(ownedSkus);
	}

	public List<String> getAllOwnedSkus(String itemType) {
		return "inapp".equals(itemType) ? new ArrayList<String>(mOwnedSkus) : new ArrayList<String>();
	}

	public TPurchase getPurchase(String sku) {
		return mOwnedSkus.contains(sku) ? new TPurchase(sku) : null;
	}
}
