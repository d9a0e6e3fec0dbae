/*
 * Runs IabManager's purchase, restore and re-check calls against the IabHelper in this program.
 * That helper owns nothing unless a test adds a sku, and it ends every pending purchase as
 * canceled. Results are read back from the "libiab" preferences the manager writes and from its
 * mIabResult field.
 */
package net.lorvivik.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import net.lorvivik.stub.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IabManagerTest {
	/**
	 * The purchase is started under this request code; a result under any other code is not its
	 * answer.
	 */
	private static final int CODE = IabManager.ACTIVITY_IAB_ACTIVITY_RESULT;
	private SharedPreferences prefs;

	private void start() {
		prefs = Launcher.launch().getSharedPreferences("libiab", 0);
		assertEquals(0, IabManager.IabSetup());
	}

	@Test
	public void purchaseIsAnsweredUnpaidAndRestoreFindsNothing() {
		start();
		IabManager.IabPurchase("gem");
		// 1 marks a purchase that is still waiting for its activity result.
		assertEquals(1, prefs.getInt("IabResult", 0));
		// a result for another request code is not the purchase's answer
		assertFalse(IabManager.IabOnActivityResult(CODE + 1, Activity.RESULT_CANCELED, null));
		assertEquals(1, IabManager.mIabResult);
		assertTrue(IabManager.IabOnActivityResult(CODE, Activity.RESULT_CANCELED, null));
		// The helper answers with USER_CANCELED, which the manager stores as -99999 with no rebuy
		// needed.
		assertEquals(-99999, prefs.getInt("IabResult", 0));
		assertFalse(prefs.getBoolean("IabShouldRebuy", true));
		assertEquals("gem", prefs.getString("IabLastItemId", null));

		IabManager.IabRestore();
		assertEquals(0, prefs.getInt("IabResult", 1));
		assertEquals("", prefs.getString("IabRestoreItems", null));
		assertEquals("", prefs.getString("IabLastItemId", null));
	}

	@Test
	public void ownedItemMustBeReCheckedBeforeItCanBeBoughtAgain() {
		start();
		// Makes gem count as bought earlier and never consumed, so launchPurchaseFlow fails at
		// once with ITEM_ALREADY_OWNED and IabShouldRebuy is set.
		IabManager.mHelper.addOwnedSku("gem");
		IabManager.IabPurchase("gem");
		assertEquals(-99999, prefs.getInt("IabResult", 0));
		assertTrue(prefs.getBoolean("IabShouldRebuy", false));

		IabManager.IabRestore();
		assertEquals("gem", prefs.getString("IabRestoreItems", null));
		// 0 means success: consumeAsync took gem off the helper's owned list.
		assertEquals(0, IabManager.IabReCheck("gem"));
		assertFalse(prefs.getBoolean("IabShouldRebuy", true));
		// the restored inventory still lists gem, but it is consumed now
		assertEquals(-99999, IabManager.IabReCheck("gem"));

		IabManager.IabPurchase("gem");
		// gem is no longer owned, so the purchase is pending again and the result code is
		// accepted.
		assertTrue(IabManager.IabOnActivityResult(CODE, Activity.RESULT_CANCELED, null));
	}
}
