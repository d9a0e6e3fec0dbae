package net.lorvivik.iab;

import android.util.Log;

import com.android.iabutil.IabHelper;
import com.android.iabutil.IabResult;
import com.android.iabutil.TPurchase;

/**
 * Ends a purchase: mIabResult becomes 0 or -99999 under the lock, then is saved for the game to
 * read.
 */
class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {

		@Override
		public void onIabPurchaseFinished(IabResult result, TPurchase purchase) {
			synchronized (IabManager.mIabLock) {
				if (result.isSuccess()) {
					IabManager.mIabResult = 0;
				} else {
					Log.e("Iab", ("" + IabManager.M() + ": Error purchasing: " + result));
					IabManager.mIabResult = -99999;
					// An item bought earlier and never consumed must be consumed (IabReCheck)
					// before it can be bought again.
					if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
						IabManager.mIabShouldRebuy = true;
					}
				}
				// Saved even on failure, so the game sees -99999 and never waits on 1.
				IabManager.IabSaveToUserDefault();
			}
		}
}
