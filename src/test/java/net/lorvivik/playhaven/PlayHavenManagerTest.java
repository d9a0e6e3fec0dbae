/*
 * Checks PlayHavenManager's opt-out flag, session creation and content request against a launched
 * activity. Showing content starts an activity for result with request code 13000 and the
 * placement tag as an extra. The show result reads 0 while that activity is open and 1 once a
 * result returns.
 */
package net.lorvivik.playhaven;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.MyNativeActivity;
import android.content.Intent;

import net.lorvivik.stub.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PlayHavenManagerTest {
	@Test
	public void optOutSessionAndContent() {
		MyNativeActivity a = Launcher.launch();
		PlayHavenManager.SetOptOut(1);
		assertEquals(1, PlayHavenManager.GetOptOut());
		PlayHavenManager.CreateSession("token", "secret");
		assertEquals(1, PlayHavenManager.GetCreateSessionResult());
		PlayHavenManager.ShowContent("level_end");
		assertEquals(0, PlayHavenManager.GetShowContentResult());
		// The content activity is only recorded, not run, so the test hands back its result
		// itself.
		IntentForResult c = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(13000, c.requestCode);
		assertEquals("level_end", c.intent.getStringExtra("placementTag"));
		// any return counts as done, a cancel too
		shadowOf(a).receiveResult(c.intent, Activity.RESULT_CANCELED, new Intent().putExtra("placementTag", "level_end"));
		assertEquals(1, PlayHavenManager.GetShowContentResult());
	}
}
