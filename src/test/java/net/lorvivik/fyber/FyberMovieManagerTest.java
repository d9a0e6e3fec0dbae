/*
 * Drives FyberMovieManager's static session, load and show calls against a launched activity and
 * checks the integer results it reports when polled. Each test launches a fresh activity first.
 * show() creates a session, expects an ad to be prepared, starts it and returns the started
 * intent, so that result() can hand back an engagement status. A show result reads 0 while the ad
 * is open, 1 after a finished ad and -1 on failure.
 */
package net.lorvivik.fyber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.MyNativeActivity;
import android.content.Intent;

import net.lorvivik.stub.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FyberMovieManagerTest {
	/**
	 * The activity that starts each ad; its shadow records the started intents and receives their
	 * results.
	 */
	MyNativeActivity a;

	@Before
	public void launch() {
		a = Launcher.launch();
	}

	// Shows a loaded ad; returns its started intent
	private IntentForResult show() {
		FyberMovieManager.CreateSession("app", "secret", "user");
		assertEquals(1, FyberMovieManager.GetCreateSessionResult());
		assertEquals(1, FyberMovieManager.GetShowContentPrepared());
		assertTrue(FyberMovieManager.ShowContent("movie"));
		assertEquals(0, FyberMovieManager.GetShowContentResult());
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/**
	 * Hands the ad's own intent back as its result, with ENGAGEMENT_STATUS set to status, then
	 * reads the show result the manager derived from it.
	 */
	private int result(IntentForResult ad, int code, String status) {
		shadowOf(a).receiveResult(ad.intent, code, new Intent().putExtra("ENGAGEMENT_STATUS", status));
		return FyberMovieManager.GetShowContentResult();
	}

	@Test
	public void showsAdAndLoadsNextAfterResult() {
		IntentForResult ad = show();
		// 16000 is the request code ads are started with; the result is routed back by matching
		// this intent.
		assertEquals(16000, ad.requestCode);
		assertEquals(1, result(ad, Activity.RESULT_OK, "CLOSE_FINISHED"));
		// After a finished ad the next one is loaded at once, so an ad is prepared again.
		assertEquals(1, FyberMovieManager.GetShowContentPrepared());
	}

	@Test
	public void unfinishedOrCanceledAdGivesFailure() {
		// CLOSE_ABORTED under RESULT_OK fails just as a cancel with no status does.
		assertEquals(-1, result(show(), Activity.RESULT_OK, "CLOSE_ABORTED"));
		assertEquals(-1, result(show(), Activity.RESULT_CANCELED, null));
	}

	@Test
	public void showWithoutAdFailsButPollingLoadsOne() {
		// No ad has been loaded in this test, so the show is refused; the later poll of
		// GetShowContentPrepared still reports 1.
		assertFalse(FyberMovieManager.ShowContent("movie"));
		assertEquals(-1, FyberMovieManager.GetShowContentResult());
		assertEquals(1, FyberMovieManager.GetShowContentPrepared());
	}

	@Test
	public void secondShowBeforeFirstRunsLoadsAndShowsAnother() throws Exception {
		FyberMovieManager.CreateSession("app", "secret", "");
		// from the game's thread, so both shows are posted before either runs
		Thread game = new Thread(() -> {
			FyberMovieManager.ShowContent("a");
			FyberMovieManager.ShowContent("b");
		});
		game.start();
		game.join();
		// Running the main looper executes both posted shows; each starts its own ad activity, so
		// the second show did not reuse the first ad.
		ShadowLooper.idleMainLooper();
		assertNotNull(shadowOf(a).getNextStartedActivityForResult());
		assertNotNull(shadowOf(a).getNextStartedActivityForResult());
	}
}
