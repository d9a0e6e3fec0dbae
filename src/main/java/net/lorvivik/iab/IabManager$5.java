/*
 * Stores an inventory query's outcome in IabManager's shared static fields under mIabLock, then
 * saves them.
 */
package net.lorvivik.iab;

import android.util.Log;

import com.android.iabutil.IabHelper;
import com.android.iabutil.IabResult;
import com.android.iabutil.Inventory;

class ReCheckQueryFinishedListener implements IabHelper.QueryInventoryFinishedListener {

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				Log.e("Iab", ("" + IabManager.M() + ": failed: Error Inventory: " + result));
				synchronized (IabManager.mIabLock) {
					IabManager.mIabResult = -99999;
					IabManager.IabSaveToUserDefault();
				}
				// On failure, only the error code -99999 is stored, and the earlier restore fields
				// are left as they were.
				return;
			}
				
			synchronized (IabManager.mIabLock) {
				// On success, the last item and its details are reset, and the owned "inapp" SKUs
				// are kept for restoring.
				IabManager.mIabLastItemId = "";
				IabManager.mIabLastSkuDetails = null;
				IabManager.mIabResult = 0;
				IabManager.mIabRestoreItems = inventory;
				IabManager.mIabRestoreItemsList = inventory.getAllOwnedSkus("inapp");
				IabManager.IabSaveToUserDefault();
			}
		}
}
