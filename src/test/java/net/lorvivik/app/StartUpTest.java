/*
 * Starts the activity the way the launcher does and checks what start-up does: orientation,
 * component, notifications, TweetManager, the native library log and the foreground flag.
 */
package net.lorvivik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.MyNativeActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;

import net.lorvivik.stub.Launcher;
import net.lorvivik.tweet.TweetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	@Test
	public void startsFromTheLauncherEntry() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification posted before start must be gone afterwards.
		nm.notify(7, new Notification());

		ActivityController<MyNativeActivity> controller = Launcher.start();
		MyNativeActivity activity = controller.get();

		// meta-data "landscape" on a portrait screen: rotation 0 becomes 90, asked as sensor landscape
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		// The activity is seen under the launcher entry's component name rather than its own
		// class.
		assertEquals("com.android.obbboot.ActivityMain", activity.getComponentName().getClassName());
		assertEquals(0, shadowOf(nm).size());
		assertTrue(TweetManager.IsAvailable());
		// Start-up carries on, with an error logged that names /lib/libmain.so.
		assertTrue(ShadowLog.getLogsForTag("MyNativeActivity").stream()
				.anyMatch(l -> l.type == Log.ERROR && l.msg.contains("/lib/libmain.so")));

		assertTrue(MyNativeActivity.isForeground());
		controller.pause().stop();
		assertFalse(MyNativeActivity.isForeground());
		// Pause and stop clear the flag; restart and start set it again, with no resume.
		controller.restart().start();
		assertTrue(MyNativeActivity.isForeground());
	}
}
