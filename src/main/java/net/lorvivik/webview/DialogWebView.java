package net.lorvivik.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web dialog of one WebViewObject: its caption as the title above a WebView.
 */
class DialogWebView {
	private final static String TAG = "WebViewManager";
	/*
	 * Receive states, what the dialog reports to the game: RECV_NONE nothing yet, RECV_URL the user
	 * followed a link (its URL in GetRecvUrl), RECV_CLOSE the user closed the dialog.
	 * Send states, what the game tells the dialog: SEND_FINISH close it, SEND_URL load the given URL in it.
	 */
	static final int RECV_NONE = 0;
	static final int RECV_URL = 1;
	static final int RECV_CLOSE = 2;
	static final int SEND_FINISH = 1;
	static final int SEND_URL = 2;

	private final Activity mActivity;
	/**
	 * Written on the UI thread and read from the game's thread, hence volatile.
	 */
	private volatile Dialog mDialog = null;
	private volatile WebView mWebView = null;
	private volatile int mRecvState = RECV_NONE;
	private volatile String mRecvUrl = null;

	public DialogWebView(Activity a) {
		mActivity = a;
	}

	public void dispose() {
		// Dialog.dismiss may be called from any thread.
		if(mDialog != null) mDialog.dismiss();
		mDialog = null;
	}

	/**
	 * Returns before the dialog exists. Until the runnable runs, mDialog is null and SetSendState
	 * returns -1.
	 */
	public void StartDialog(final String urlstr, final String captionstr) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView = new WebView(mActivity);
				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// The link is not loaded here; the game answers with SEND_URL.
						mRecvUrl = url;
						mRecvState = RECV_URL;
						// true keeps the WebView from loading the link itself.
						return true;
					}
				});
				mWebView.loadUrl(urlstr);
				Dialog dialog = new Dialog(mActivity);
				dialog.setTitle(captionstr);
				dialog.setContentView(mWebView);
				// Only a cancel (back key or outside touch) reports RECV_CLOSE; SEND_FINISH's
				// dismiss does not.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						mRecvState = RECV_CLOSE;
						mDialog = null;
					}
				});
				dialog.show();
				mDialog = dialog;
			}
		});
	}

	public int GetRecvState() {
		return mRecvState;
	}

	public String GetRecvUrl() {
		return mRecvUrl;
	}

	/**
	 * Always returns 0.
	 */
	public int ClearRecvState() {
		mRecvState = RECV_NONE;
		return 0;
	}

	/**
	 * Returns 0, or -1 when there is no dialog or the state is unknown. urlstr is used only for
	 * SEND_URL.
	 */
	public int SetSendState(int state, final String urlstr) {
		if(mDialog == null){
			Log.e(TAG, WebViewManager.callerLocation() + ": failed: no dialog");
			return -1;
		}
		if(state == SEND_FINISH){
			mDialog.dismiss();
			mDialog = null;
		} else if(state == SEND_URL){
			// Captured now, so the runnable loads into the view that exists at this call.
			final WebView webView = mWebView;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(urlstr);
				}
			});
		} else {
			Log.e(TAG, WebViewManager.callerLocation() + ": failed: state(" + state + ") is unknown");
			return -1;
		}
		return 0;
	}
}
