/*
 * Exercises WebViewManager's integer-handle API. Each object opens a dialog holding a WebView. It
 * records link clicks and closing as a receive state the game polls, and takes send states that
 * load a URL once the main looper runs. open() launches the activity, creates and opens an object,
 * idles the looper so the posted dialog appears, and returns the dialog's WebView. Calls on a
 * released handle, or on one whose dialog is closed, return -1.
 */
package net.lorvivik.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.lang.reflect.Proxy;

import net.lorvivik.stub.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebViewManagerTest {
	/**
	 * The handle from CreateObject; every manager call takes it.
	 */
	int id;
	Dialog d;

	WebView open() {
		Launcher.launch();
		id = WebViewManager.CreateObject();
		assertEquals(0, WebViewManager.Open(id, "http://a/", "Cap"));
		ShadowLooper.idleMainLooper();
		d = ShadowDialog.getLatestDialog();
		// The WebView is the first child of the dialog's content frame.
		return (WebView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void dialogReportsLinksAndLoadsWhatTheGameSends() {
		WebView w = open();
		assertTrue(d.isShowing());
		assertEquals("Cap", shadowOf(d).getTitle());
		assertEquals("http://a/", shadowOf(w).getLastLoadedUrl());
		assertEquals(0, WebViewManager.GetRecvState(id));
		// The proxy answers each method call with the same URI, which suits getUrl.
		WebResourceRequest link = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { WebResourceRequest.class }, (p, m, x) -> Uri.parse("http://a/b"));
		// Returning true means the WebView does not follow the link itself; the URL is kept for
		// the game instead.
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, link));
		assertEquals(DialogWebView.RECV_URL, WebViewManager.GetRecvState(id));
		assertEquals("http://a/b", WebViewManager.GetRecvUrl(id));
		assertEquals(0, WebViewManager.ClearRecvState(id));
		assertEquals(0, WebViewManager.GetRecvState(id));
		assertEquals(0, WebViewManager.SetSendState(id, DialogWebView.SEND_URL, "http://c/"));
		// The send takes effect only when the main looper runs.
		ShadowLooper.idleMainLooper();
		assertEquals("http://c/", shadowOf(w).getLastLoadedUrl());
		assertEquals(-1, WebViewManager.SetSendState(id, DialogWebView.SEND_FINISH, null));
		assertEquals(0, WebViewManager.Close(id));
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
		// After release the handle is unknown, so Open and GetRecvState both return -1.
		assertEquals(0, WebViewManager.ReleaseObject(id));
		assertEquals(-1, WebViewManager.Open(id, "http://a/", "Cap"));
		assertEquals(-1, WebViewManager.GetRecvState(id));
	}

	@Test
	public void backIsReportedAndNoDialogOrUnknownStateIsRefused() {
		open();
		// 7 is not a known send state, so it is refused.
		assertEquals(-1, WebViewManager.SetSendState(id, 7, "http://c/"));
		// Back closes the dialog and is reported as RECV_CLOSE; a later send or close then fails
		// because no dialog is open.
		d.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
		assertEquals(DialogWebView.RECV_CLOSE, WebViewManager.GetRecvState(id));
		assertEquals(-1, WebViewManager.SetSendState(id, DialogWebView.SEND_URL, "http://c/"));
		assertEquals(-1, WebViewManager.Close(id));
	}

	@Test
	public void cancelIsReportedAndANewStartReleasesEarlierObjects() {
		open();
		assertFalse(WebViewManager.GetCanceled(id));
		WebViewManager.Cancel(id);
		assertTrue(WebViewManager.GetCanceled(id));
		// A new launch releases earlier objects: the dialog is dismissed and the handle becomes
		// unknown.
		Launcher.launch();
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
		assertEquals(-1, WebViewManager.GetRecvState(id));
	}
}
