package net.lorvivik.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.iabutil.IabHelper;
import com.android.iabutil.Inventory;
import com.android.iabutil.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class IabManager {
	private static final String TAG = "IabManager";

	private static final Boolean V = false;
	private static final Boolean I = false;

	/**
	 * Request code passed to launchPurchaseFlow, so the purchase's result can be told apart in
	 * IabOnActivityResult.
	 */
	static final int ACTIVITY_IAB_ACTIVITY_RESULT = 11000;

	/**
	 * Set by Initialize; every other method here needs it first.
	 */
	static Activity me = null;
	static IabHelper mHelper = null;

	// mIabResult: 0 done, 1 waiting for the answer, -99999 failed. The game reads it, and the
	// fields below, from the "libiab" shared preferences that IabSaveToUserDefault writes.
	static int mIabResult = 0;
	static boolean mIabShouldRebuy = false;
	/**
	 * Held while the result fields change and are saved, so the saved preferences always match one
	 * another.
	 */
	static final Object mIabLock = new Object();
	/**
	 * New for each IabReCheck call, which waits on it until the consume answer arrives.
	 */
	static CountDownLatch mConsumeFinishedLatch;
	static String mIabLastItemId = "";
	static SkuDetails mIabLastSkuDetails = null;
	static Inventory mIabRestoreItems = null;
	static List<String> mIabRestoreItemsList = new ArrayList<String>();

	// Returns "File(line): method()" of the first stack frame whose method name has no '$'
	static String M() {
		// Frame 0 is M itself, so the search starts at 1. Frames whose method name holds '$' are
		// skipped.
		StackTraceElement[] steArray = (new Exception()).getStackTrace();
		int n = 1;
		while (steArray[n].getMethodName().contains("$")) {
			n++;
		}
		return steArray[n].getFileName() + "(" + steArray[n].getLineNumber()
				+ "): " + steArray[n].getMethodName() + "()";
	}

	public static void Initialize(Activity a) {
		if (I)
			Log.i(TAG, M() + ": start: a=[" + a + "]");

		me = a;

		if (I)
			Log.i(TAG, M() + ": end");
	}

	static void IabSaveToUserDefault() {
		// commit writes synchronously, so the game can read the new values as soon as this
		// returns.
		SharedPreferences.Editor edit = me.getSharedPreferences("libiab", Context.MODE_PRIVATE).edit();
		edit.putInt("IabResult", mIabResult);
		edit.putBoolean("IabShouldRebuy", mIabShouldRebuy);
		edit.putString("IabLastItemId", mIabLastItemId);
		// Saved as one comma-joined string; an empty list saves an empty string.
		edit.putString("IabRestoreItems", TextUtils.join(",", mIabRestoreItemsList));
		edit.commit();
	}

	// Returns 0, or -2 when the set-up failed. Waits for the helper's answer, so the game calls it
	// off the UI thread unless the helper answers on the calling thread.
	public static int IabSetup() {
		if (I)
			Log.i(TAG, M() + ": start");

		// A one-element array lets the listener write the result back from its callback.
		int[] ret = { 0 };
		CountDownLatch signal = new CountDownLatch(1);
		mHelper = new IabHelper(me);
		mHelper.startSetup(new SetupFinishedListener(ret, signal));
		try {
			// If the wait is interrupted, this returns early with ret[0] still 0.
			signal.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (I)
			Log.i(TAG, M() + ": end: ret=" + ret[0]);
		return ret[0];
	}

	// The answer comes back through IabOnActivityResult; mIabResult is 1 until then.
	public static void IabPurchase(final String itemId) {
		if (I)
			Log.i(TAG, M() + ": start: itemId=[" + itemId + "]");

		// Marked as waiting and saved before the flow starts, so the game never reads a stale 0
		// for this purchase.
		synchronized (mIabLock) {
			mIabLastItemId = itemId;
			mIabResult = 1;
			IabSaveToUserDefault();
		}
		// The purchase flow starts an activity, so it is launched on the UI thread.
		me.runOnUiThread(new Runnable() {
			public void run() {
				mHelper.launchPurchaseFlow(me, itemId, ACTIVITY_IAB_ACTIVITY_RESULT, new PurchaseFinishedListener());
			}
		});
	}

	// Queries the owned items into mIabRestoreItems(List); mIabResult is 1 until the answer.
	public static void IabRestore() {
		if (I)
			Log.i(TAG, M() + ": start");

		synchronized (mIabLock) {
			mIabResult = 1;
			IabSaveToUserDefault();
		}
		// Needs IabSetup first; mHelper is null until then.
		mHelper.queryInventoryAsync(new ReCheckQueryFinishedListener());
	}

	// Consumes the owned itemId of the last restored inventory (IabRestore first) so it can be
	// bought again; waits for the answer like IabSetup and returns mIabResult.
	public static int IabReCheck(String itemId) {
		if (I)
			Log.i(TAG, M() + ": start: itemId=[" + itemId + "]");

		mConsumeFinishedLatch = new CountDownLatch(1);
		// mIabRestoreItems stays null until an IabRestore answer has set it.
		mHelper.consumeAsync(mIabRestoreItems.getPurchase(itemId), new ReCheckConsumeFinishedListener());
		try {
			mConsumeFinishedLatch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (I)
			Log.i(TAG, M() + ": end: mIabResult=" + mIabResult);
		// This is whatever the consume answer left. After an interrupted wait it is the previous
		// value.
		return mIabResult;
	}

	// true when the result was the purchase's own, so the activity stops handing it on.
	public static boolean IabOnActivityResult(int requestCode, int resultCode, Intent data) {
		if (V)
			Log.v(TAG, M() + ": requestCode=" + requestCode
					+ ", resultCode=" + resultCode + ", data=" + data);

		boolean ret = false;
		// Before IabSetup there is no helper, and the result is left for the activity.
		if (mHelper != null) {
			ret = mHelper.handleActivityResult(requestCode, resultCode, data);
		}
		return ret;
	}
}
