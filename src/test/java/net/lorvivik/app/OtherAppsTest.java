/*
 * Checks the activity's hand-offs to other apps: camera and gallery sessions, whose answers come
 * back through onActivityResult into the Ps getters, and ExecApp, which starts a package with
 * parameters filled into a URL and the text extra.
 */
package net.lorvivik.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.MyNativeActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import net.lorvivik.stub.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {
	MyNativeActivity a = Launcher.launch();
	ShadowActivity s = shadowOf(a);

	/**
	 * Takes the next activity started for a result and feeds the result and data straight back to
	 * the activity, as the other app would; it returns the intent so its action and extras can be
	 * checked.
	 */
	Intent answer(int result, Intent data) {
		Intent i = s.getNextStartedActivityForResult().intent;
		s.receiveResult(i, result, data);
		return i;
	}

	@Test
	public void cameraPhotoIsRecordedOrCanceled() {
		a.PsPhotoShootStartSession(true, false);
		String path = a.PsPhotoGetImagePath();
		// The camera writes to EXTRA_OUTPUT, so a successful answer carries no data.
		Intent i = answer(Activity.RESULT_OK, null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
		// the phone turns the file uri into the media store row of its scan
		Cursor out = a.getContentResolver().query(i.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null);
		out.moveToFirst();
		assertEquals(path, out.getString(1));
		// The first recorded insert is the media store row for the photo, its DATA column holding
		// the path known before the answer.
		InsertStatement row = shadowOf(a.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
		assertEquals(path, row.getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
		assertEquals(1, a.PsPhotoGetSignal());
		assertEquals(0, a.PsPhotoIsCanceled());
		a.PsPhotoShootStartSession(false, true);
		answer(Activity.RESULT_CANCELED, null);
		assertEquals(1, a.PsPhotoIsCanceled());
	}

	@Test
	public void galleryPickGivesPathOrCancels() {
		ContentValues photo = new ContentValues();
		photo.put(MediaStore.Images.ImageColumns.DATA, "/sdcard/DCIM/p.jpg");
		Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
		a.PsPhotoPickupStartSession();
		Intent i = answer(Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(Intent.ACTION_PICK, i.getAction());
		assertEquals("/sdcard/DCIM/p.jpg", a.PsPhotoGetImagePath());
		assertEquals(1, a.PsPhotoGetSignal());
		a.PsPhotoPickupStartSession();
		answer(Activity.RESULT_CANCELED, null);
		assertEquals(1, a.PsPhotoIsCanceled());
		// Gallery keeps _data in its third column, so the path must be found by column name, not
		// by position.
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		a.PsPhotoPickupStartSession();
		answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		assertEquals("/sdcard/DCIM/g.jpg", a.PsPhotoGetImagePath());
	}

	/** A gallery app's provider, whose rows hold _data after other columns. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Answers every query, whatever its uri, projection or selection, with the same single
		 * row; the other members are bare stubs the abstract provider requires.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_display_name", "_data" });
			c.addRow(new Object[] { 1, "g.jpg", "/sdcard/DCIM/g.jpg" });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void execAppSendsSubstitutedParams() {
		// The key %param1% fills the upper-case %PARAM1% in the URL, URL-encoded (space as +, & as
		// %26), while EXTRA_TEXT gets the raw value.
		assertEquals(0, a.ExecApp("com.x", "", "", "", "http://h/?q=%PARAM1%", "%param1%", "a b&c", "", ""));
		Intent i = s.getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, i.getAction());
		assertEquals("com.x", i.getPackage());
		assertEquals("http://h/?q=a+b%26c", i.getDataString());
		assertEquals("a b&c", i.getStringExtra(Intent.EXTRA_TEXT));
		// $ and \ have meaning in Java regex replacement strings, so this checks that they reach
		// EXTRA_TEXT literally.
		assertEquals(0, a.ExecApp("com.x", "", "", "", "", "%param1%", "cost $5 \\ off", "", ""));
		assertEquals("cost $5 \\ off", s.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}
}
