/*
 * Records a consume call's outcome in IabManager's shared static fields, saves them, then wakes
 * the thread that waits on the consume latch.
 */
package net.lorvivik.iab;

import android.util.Log;

import com.android.iabutil.IabHelper;
import com.android.iabutil.IabResult;
import com.android.iabutil.TPurchase;

class ReCheckConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {

		@Override
		public void onConsumeFinished(TPurchase purchase, IabResult result) {
			
			if (result.isSuccess()) {
				IabManager.mIabResult = 0;
			} else {
				IabManager.mIabResult = -99999;
				Log.e("Iab", ("" + IabManager.M() + ": Error while consuming: " + result));
			}
			IabManager.mIabShouldRebuy = false;
	    	IabManager.IabSaveToUserDefault();
			// This comes after the save, so the waiting thread resumes only once the result fields
			// are set.
			IabManager.mConsumeFinishedLatch.countDown();
		}
}
