/*
 * Drives the activity's edit dialog through its text, modified, finished and canceled flags, both
 * by keys and by the row of edit field and two buttons inside the dialog.
 */
package net.lorvivik.app;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.app.MyNativeActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import net.lorvivik.stub.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EditDialogTest {
	MyNativeActivity a;
	ViewGroup row;

	/**
	 * Idling the main looper runs the UI work StartEditDialog posts; the dialog's content holds
	 * one row whose children are the EditText, then the finishing button, then the canceling one.
	 */
	EditText start(String text) {
		a = Launcher.launch();
		a.SetEditDialogText(text);
		a.SetEditDialogTextMaxLength(3);
		a.StartEditDialog();
		ShadowLooper.idleMainLooper();
		row = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		return (EditText) row.getChildAt(0);
	}

	void key(EditText e, int action, int code) {
		e.dispatchKeyEvent(new KeyEvent(action, code));
	}

	@Test
	public void typedTextIsReadBackAndOkFinishes() {
		EditText e = start("a");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(a.IsEditDialogShowing());
		// The text set before start does not count as a change; GetEditDialogText reads "ab" and
		// clears the flag again.
		assertFalse(a.IsEditDialogModified());
		key(e, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B);
		assertTrue(a.IsEditDialogModified());
		assertEquals("ab", a.GetEditDialogText());
		assertFalse(a.IsEditDialogModified());
		row.getChildAt(1).performClick();
		assertTrue(a.IsEditDialogFinished());
		a.EndEditDialog();
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
		assertFalse(a.IsEditDialogShowing());
	}

	@Test
	public void enterFinishesBackOrCancelCancels() {
		EditText e = start("");
		key(e, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
		assertTrue(a.IsEditDialogFinished());
		assertEquals("", a.GetEditDialogText());
		key(e, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		assertTrue(a.IsEditDialogCanceled());
		a.EndEditDialog();
		ShadowLooper.idleMainLooper();
		start("");
		row.getChildAt(2).performClick();
		assertTrue(a.IsEditDialogCanceled());
	}

	@Test
	public void maxLengthHolds() {
		// With max length 3, appending "cd" to "ab" keeps only "c", giving "abc".
		EditText e = start("ab");
		e.append("cd");
		assertEquals("abc", a.GetEditDialogText());
	}
}
