/*
 * Passes billing setup completion back to a caller blocked on a latch, reporting failure as -2 in
 * a shared array.
 */
package net.lorvivik.iab;

import android.util.Log;

import com.android.iabutil.IabHelper;
import com.android.iabutil.IabResult;

import java.util.concurrent.CountDownLatch;

final class SetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {
    	
			/**
			 * This is left unchanged on success, so the caller's initial value stands.
			 */
			private final int[] ret;
			private final CountDownLatch signal;

			SetupFinishedListener(int[] ret, CountDownLatch signal) {
				this.ret = ret;
				this.signal = signal;
			}

			@Override
			public void onIabSetupFinished(IabResult result) {
			       if (!result.isSuccess()) {
			            // Setup failed: report -2 to the waiting caller.
			            Log.e("Iab",
								("" + IabManager.M() + ": Problem setting up in-app billing: " + result));
			            ret[0] = -2;
			        }
			       // This runs on success and failure alike, so the waiting caller always resumes.
			       signal.countDown();
			}
}
