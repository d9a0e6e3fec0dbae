/*
 * Drives TweetManager's share paths against a launched activity whose package manager holds fake
 * apps. Plain text opens the twitter.com web intent. Text with an image first writes the PNG to
 * the media store. It then offers a chooser of the apps that take SEND text/plain, sends to the
 * one picked, and remembers that app in the "libtweet" preferences. GetResponse and GetSignal
 * report the outcome: 200 after a share returns, -2 on a refusal or a cancel. The signal stays
 * unset while a share is still open.
 */
package net.lorvivik.tweet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import net.lorvivik.stub.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class TweetManagerTest {
	/**
	 * The eight-byte PNG signature is enough for the bytes to be accepted as an image; eight zero
	 * bytes are refused.
	 */
	static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 };
	/**
	 * A field initializer, so every test gets its own launched activity before its body runs.
	 */
	Activity a = Launcher.launch();

	/** An app that opens twitter.com links and, if send, also takes SEND text/plain. */
	void app(String p, boolean send) throws Exception {
		// Each app has one activity, named after its package plus ".A", and both filters attach to
		// it.
		ComponentName c = new ComponentName(p, p + ".A");
		ShadowPackageManager s = shadowOf(a.getPackageManager());
		s.addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataScheme("https");
		// Every added app matches https links to twitter.com; only apps added with send also match
		// SEND text/plain.
		f.addDataAuthority("twitter.com", null);
		s.addIntentFilterForActivity(c, f);
		if (send) {
			f = new IntentFilter(Intent.ACTION_SEND, "text/plain");
			f.addCategory(Intent.CATEGORY_DEFAULT);
			s.addIntentFilterForActivity(c, f);
		}
	}

	@Test
	public void textOpensTheWebIntent() {
		TweetManager.CreateSession();
		assertTrue(TweetManager.TweetComposedText("hi you"));
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, r.intent.getAction());
		// The space is form-encoded as a plus sign in the text parameter.
		assertEquals("https://twitter.com/intent/tweet?text=hi+you", r.intent.getDataString());
		assertFalse(TweetManager.GetSignal());
	}

	@Test
	public void imageChooserListsSharingAppsLastUsedFirstAndPickSends() throws Exception {
		app("a.one", true);
		app("b.two", true);
		app("c.web", false);
		SharedPreferences p = a.getSharedPreferences("libtweet", 0);
		// Marks b.two as the last app used, so the chooser lists it first.
		p.edit().putString("lastAppName", "b.two").commit();
		assertTrue(TweetManager.TweetComposedTextWithImage("hi", PNG));
		// The image's media-store row carries its mime type and the path of the file holding the
		// bytes.
		ContentValues cv = shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals("image/png", cv.getAsString("mime_type"));
		assertArrayEquals(PNG, Files.readAllBytes(new File(cv.getAsString("_data")).toPath()));
		ShadowLooper.idleMainLooper();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListView lv = (ListView) shadowOf(d).getView();
		// Only the two SEND-capable apps are listed; c.web handles links only.
		assertEquals(2, lv.getAdapter().getCount());
		// Position 1 picks a.one, because b.two has been moved ahead of it.
		lv.performItemClick(null, 1, 1);
		assertFalse(d.isShowing());
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("a.one", r.intent.getPackage());
		assertEquals(Intent.ACTION_SEND, r.intent.getAction());
		assertEquals("hi", r.intent.getStringExtra(Intent.EXTRA_TEXT));
		// The stream is the inserted image's row: id 1 under the external images URI.
		assertEquals(Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, "1"), r.intent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("a.one", p.getString("lastAppName", ""));
		assertFalse(TweetManager.GetSignal());
		// A returned share gives response 200 and sets the signal.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		assertEquals(200, TweetManager.GetResponse());
		assertTrue(TweetManager.GetSignal());
	}

	/**
	 * Asserts a refused call's failure state, then creates a new session for the next case.
	 */
	void fails(boolean r) {
		assertFalse(r);
		assertEquals(-2, TweetManager.GetResponse());
		assertTrue(TweetManager.GetSignal());
		TweetManager.CreateSession();
	}

	@Test
	public void noAppBadImageFixedTextAndCancelGiveMinus2() throws Exception {
		// No app is registered yet, so the image share has no target.
		fails(TweetManager.TweetComposedTextWithImage("hi", PNG));
		app("a.one", true);
		fails(TweetManager.TweetComposedTextWithImage("hi", new byte[8]));
		fails(TweetManager.TweetFixedText("hi"));
		assertTrue(TweetManager.TweetComposedTextWithImage("hi", PNG));
		ShadowLooper.idleMainLooper();
		// The chooser's negative button cancels, which also reports -2 with the signal set.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(-2, TweetManager.GetResponse());
		assertTrue(TweetManager.GetSignal());
	}
}
