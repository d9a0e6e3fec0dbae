/*
 * Keeps the settings for one handle (user agent, timeout, debug mode, cancel flag) and owns one
 * DialogWebView, to which open, close and the receive and send state calls are forwarded. The
 * dialog is built in the constructor from WebViewManager.me and dropped by dispose, after which
 * the forwarding methods have no dialog to call. The setters only store values in fields, and
 * getTimeoutSec and getCanceled read two of them back. close and setSendState share the dialog's
 * SetSendState, with SEND_FINISH kept for close alone.
 */
package net.lorvivik.webview;

import android.util.Log;

class WebViewObject {
	/**
	 * Uses the same tag as WebViewManager, so both classes log under one name.
	 */
	private final static String TAG = "WebViewManager";
	private DialogWebView mDialogWebView = null;
	
	private String mmHttpUserAgent;
	private int mmHttpTimeoutSec;
	private int mmDebugMode;
	/**
	 * Set by Cancel and returned by getCanceled. Volatile, so it can be read across threads
	 * without locking.
	 */
	private volatile boolean mmCancel = false;
	
	public WebViewObject() {
		// Timeout defaults to 10 seconds until setTimeoutSec changes it.
		mmHttpTimeoutSec = 10;
		mmHttpUserAgent = null;	//未定義
		mDialogWebView = new DialogWebView(WebViewManager.me);
	}

	/**
	 * WebViewManager removes or clears the object's map entry alongside this call, so each object
	 * is disposed once.
	 */
	public void dispose() {
		mDialogWebView.dispose();
		mDialogWebView = null;
	}
	
	public void setUserAgent(String useragentstr) {
		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": start: agentstr=[" + useragentstr + "]");

		mmHttpUserAgent = useragentstr;

		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": end");
	}

	public void setDebug(int mode) {
		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": start: mode=" + mode);

		/*
		 * undefined
		 */
		mmDebugMode = mode;
		
		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": end");
	}
	
	public void setTimeoutSec(int second) {
		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": start: second=" + second);

		mmHttpTimeoutSec = second;

		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": end");
	}

	public int getTimeoutSec() {
		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": start");

		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": end: ret=" + mmHttpTimeoutSec);
		return mmHttpTimeoutSec;
	}

	/**
	 * Returns 0 every time; nothing from StartDialog is read.
	 */
	public int open(String urlstr, String captionstr) {
		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": start: urlstr=[" + urlstr + "], captionstr=[" + captionstr + "]");

		mDialogWebView.StartDialog(urlstr, captionstr);

		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": end");

		return 0;
	}

	public int close() {
		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": start");

		// Closing is sent as the SEND_FINISH state with a null url, and the dialog's result is
		// passed back.
		int ret = mDialogWebView.SetSendState(DialogWebView.SEND_FINISH, null);

		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": end");
		return ret;
	}

	public void Cancel() {
		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": start");

		// Only set here and never cleared, so once cancelled the object reports true for the rest
		// of its life.
		mmCancel = true;
		
		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": end");
	}

	public boolean getCanceled() {
		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": start");

		boolean ret = mmCancel;
		
		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": end: result=" + ret);
		return ret;
	}

	public int clearRecvState() {
		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": start");

		int ret = mDialogWebView.ClearRecvState();
		
		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": end: result=" + ret);
		return ret;
	}

	public String getRecvUrl() {
		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": start");

		String ret = mDialogWebView.GetRecvUrl();
		
		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": end: result=[" + ret + "]");
		return ret;
	}

	public int getRecvState() {
		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": start");

		int ret = mDialogWebView.GetRecvState();
		
		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": end: result=" + ret);
		return ret;
	}

	public int setSendState(int state, String urlstr) {
		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": start: state=" + state + ", url=[" + urlstr + "]");

		// SEND_FINISH is reserved for close, so this returns -1 without touching the dialog.
		if(state == DialogWebView.SEND_FINISH){
			Log.e(TAG, WebViewManager.callerLocation() + ": failed: SEND_FINISH can not send");
			return -1;
		}

		int ret = mDialogWebView.SetSendState(state, urlstr);
		
		if(WebViewManager.VV)Log.v(TAG, WebViewManager.callerLocation() + ": end: result=" + ret);

		return ret;
	}
}
