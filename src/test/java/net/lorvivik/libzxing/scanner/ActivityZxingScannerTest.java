/*
 * Launches the game activity, starts a QR scan session, and builds the scanner activity from the
 * intent that session started. start() finds the camera preview, the view finder and the button
 * row through the view finder's parent layout, and it must run first because it sets every field.
 * scan() paints a QR code into a preview frame and polls until the scanner finishes. deliver()
 * hands the scanner's result back to the game activity, so the game's own polling calls can be
 * checked.
 */
package net.lorvivik.libzxing.scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.MyNativeActivity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.reflect.Field;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.lorvivik.stub.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ActivityZxingScannerTest {
	MyNativeActivity main;
	Intent started;
	/**
	 * Kept so tests can pause the scanner, which drives the camera release and the end of the
	 * worker thread.
	 */
	ActivityController<ActivityZxingScanner> controller;
	ActivityZxingScanner scanner;
	ViewGroup layout;

	void start() {
		main = Launcher.launch();
		main.BcBarCodeScanStartSession(Format.FORMAT_QRCODE);
		started = shadowOf(main).getNextStartedActivityForResult().intent;
		// setup() takes the scanner through create, start and resume, so the preview exists before
		// the looper is idled.
		controller = Robolectric.buildActivity(ActivityZxingScanner.class, started).setup();
		scanner = controller.get();
		ShadowLooper.idleMainLooper();
		// In this layout the preview is child 0 and the button row is child 3, as the tests index
		// them.
		layout = (ViewGroup) ActivityZxingScanner.getViewFinder().getParent();
	}

	/**
	 * Hands the preview one frame with a QR code of text at its centre and waits for the scan. The
	 * code spans the crop's short side, so a crop read the wrong way round cuts it off.
	 */
	void scan(String text) throws Exception {
		CameraPreview p = (CameraPreview) layout.getChildAt(0);
		int w = p.mPreviewSize.width, h = p.mPreviewSize.height, side = 240;
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// The buffer has the size of a YUV 4:2:0 frame: w*h luminance bytes, then w*h/2 more; a
		// 640 by 480 preview gives 307200 + 153600 = 460800 bytes. Only the luminance plane is
		// painted.
		byte[] frame = new byte[w * h * 3 / 2];
		for (int y = 0; y < side; y++)
			for (int x = 0; x < side; x++)
				frame[(y + (h - side) / 2) * w + x + (w - side) / 2] = (byte) (m.get(x, y) ? 0 : 255);
		// The preview sees its surface change before the frame is handed in.
		p.surfaceChanged(null, 0, 0, 0);
		p.onPreviewFrame(frame, p.mCamera);
		// Polls for up to 100 rounds of 50 ms, about five seconds, idling the main looper so the
		// decoder's posted result can finish the activity.
		for (int i = 0; i < 100 && !scanner.isFinishing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	void deliver() {
		// Fails unless the scanner has already set its result and finished.
		assertTrue(scanner.isFinishing());
		// The result is delivered under the original started intent, so the game activity matches
		// it to its scan request.
		shadowOf(main).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	@Test
	public void scannedCodeReachesTheGame() throws Exception {
		start();
		scan("ABC-123");
		deliver();
		assertEquals(1, main.BcBarCodeScanGetSignal());
		assertEquals(0, main.BcBarCodeScanIsCanceled());
		assertEquals("ABC-123", main.BcBarCodeScanGetData());
	}

	// The surface may change more than once; leaving the scanner ends the worker that waits for a frame.
	@Test
	public void surfaceChangesAgainAndPauseEndsTheWorker() throws Exception {
		start();
		((CameraPreview) layout.getChildAt(0)).surfaceChanged(null, 0, 0, 0);
		scan("again");
		assertEquals("again", shadowOf(scanner).getResultIntent().getStringExtra("barcode"));
		start();
		CameraPreview p = (CameraPreview) layout.getChildAt(0);
		p.surfaceChanged(null, 0, 0, 0);
		// The worker thread is reached by reflection.
		Field f = CameraPreview.class.getDeclaredField("mScanPreviewThread");
		f.setAccessible(true);
		Thread worker = (Thread) f.get(p);
		controller.pause();
		// join waits up to five seconds for the pause to end the worker.
		worker.join(5000);
		assertFalse(worker.isAlive());
	}

	// Portrait (rotation 0) is read turned a quarter, in the test above; landscape is read as is.
	@Test
	public void landscapeFrameDecodes() throws Exception {
		// The qualifiers must be set before start() so the scanner is created in landscape.
		RuntimeEnvironment.setQualifiers("+land");
		start();
		scan("landscape");
		assertEquals("landscape", shadowOf(scanner).getResultIntent().getStringExtra("barcode"));
	}

	@Test
	public void macroFocusesCancelEndsCanceledPauseReleasesCamera() {
		start();
		Camera camera = ((CameraPreview) layout.getChildAt(0)).mCamera;
		ViewGroup buttons = (ViewGroup) layout.getChildAt(3);
		Button cancel = (Button) buttons.getChildAt(0);
		assertEquals("Cancel", cancel.getText().toString());
		// Child 1 of the button row is the macro focus button; clicking it requests autofocus.
		buttons.getChildAt(1).performClick();
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		cancel.performClick();
		deliver();
		assertEquals(1, main.BcBarCodeScanGetSignal());
		assertEquals(1, main.BcBarCodeScanIsCanceled());
		assertNull(main.BcBarCodeScanGetData());
		controller.pause();
		// Pausing the scanner releases its camera.
		assertTrue(shadowOf(camera).isReleased());
	}
}
