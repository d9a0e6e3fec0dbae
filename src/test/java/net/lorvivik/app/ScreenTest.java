/*
 * Checks MakeFontBitmap's output, and how setFullScreenMode and setVolumeButtonMode set the system
 * UI flags and the volume stream.
 */
package net.lorvivik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.MyNativeActivity;
import android.media.AudioManager;
import android.view.View;

import java.util.stream.IntStream;

import net.lorvivik.stub.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fontBitmapHoldsLitText() {
		MyNativeActivity a = Launcher.launch();
		// The result is width, height, then width * height pixels; -1 is an opaque white pixel,
		// and empty text still gives width 1.
		int[] r = a.MakeFontBitmap("Ab", 20, 30f);
		assertTrue(r[0] > 10);
		assertEquals(20, r[1]);
		assertEquals(2 + r[0] * 20, r.length);
		assertTrue(IntStream.of(r).skip(2).anyMatch(p -> p == -1));
		assertEquals(1, a.MakeFontBitmap("", 20, 30f)[0]);
	}

	@Test
	public void fullScreenAndVolumeModes() {
		ActivityController<MyNativeActivity> c = Launcher.start();
		MyNativeActivity a = c.get();
		View d = a.getWindow().getDecorView();
		int bars = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		a.setFullScreenMode(0);
		assertEquals(bars, d.getSystemUiVisibility());
		a.setFullScreenMode(1);
		assertEquals(bars | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, d.getSystemUiVisibility());
		// Clearing the flags, then pausing and resuming, shows that mode 1 is kept and applied
		// again on resume.
		d.setSystemUiVisibility(0);
		c.pause().resume();
		assertEquals(bars | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, d.getSystemUiVisibility());
		// Mode 1 makes the volume keys drive STREAM_MUSIC; mode 0 hands them back to the default
		// stream.
		a.setVolumeButtonMode(1);
		assertEquals(AudioManager.STREAM_MUSIC, a.getVolumeControlStream());
		a.setVolumeButtonMode(0);
		assertEquals(AudioManager.USE_DEFAULT_STREAM_TYPE, a.getVolumeControlStream());
	}
}
