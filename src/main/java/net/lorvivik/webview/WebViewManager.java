/*
 * Static registry that gives out integer handles for WebViewObject instances and routes each call,
 * by handle, to the matching object. Initialize must run first: it stores the Activity that each
 * new object's dialog is built from, disposes all live objects and resets the counter.
 * CreateObject issues ids 1, 2, 3 and so on, and every other entry point looks the id up first. An
 * unknown id is logged as an error and gets a default result (-1, false or null) rather than an
 * exception. All state is static and held in a plain HashMap with no locking.
 */
package net.lorvivik.webview;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

public class WebViewManager {
	private final static String TAG = "WebViewManager";
	private static final boolean RELEASE = true;
	final static Boolean VV = RELEASE ? false : true;	//Verbose
	
	private static final Boolean V = RELEASE ? false : true;	//Verbose
	private static final Boolean D = RELEASE ? false : true;	//Debug
	private static final Boolean I = RELEASE ? false : true;	//Information

	/**
	 * Set by Initialize and read by the WebViewObject constructor, so a CreateObject before any
	 * Initialize hands DialogWebView a null Activity.
	 */
	static Activity me;
	
	/**
	 * Keys are the ids returned by CreateObject; an entry lives until ReleaseObject or the next
	 * Initialize.
	 */
	private static HashMap<Integer, WebViewObject> mWebViewObjectMap = new HashMap<Integer, WebViewObject>();
	/**
	 * Holds the last id issued, not the next one.
	 */
	private static int mWebViewObjectId = 0;

	/**
	 * Builds "File(line): method()" for the method that called callerLocation, e.g.
	 * "WebViewManager.java(N): Open()" when called from Open.
	 */
	static String callerLocation() {
		StackTraceElement[] stackTrace = new Exception().getStackTrace();
		int idx;
		// Index 0 is callerLocation itself, so the scan starts at its caller and steps past frames
		// whose method name contains '$'.
		for (idx = 1; stackTrace[idx].getMethodName().contains("$"); ++idx);
		StackTraceElement caller = stackTrace[idx];
		return caller.getFileName() + "(" + caller.getLineNumber() + "): " + caller.getMethodName() + "()";
	}
	
	/**
	 * Stores the activity used by every later CreateObject, releases the objects made before and
	 * restarts id numbering at 0.
	 */
	public static void Initialize(Activity a) {
		if(I)Log.i(TAG, callerLocation() + ": start: a=[" + a + "]");

		me = a;
		// Objects made before are released, so ids issued after this call never land on a live
		// entry.
		for (WebViewObject webObj : mWebViewObjectMap.values()) {
			// Each object is disposed before the map is cleared, so no dialog is left behind once
			// its handle is gone.
			webObj.dispose();
		}
		mWebViewObjectMap.clear();
		mWebViewObjectId = 0;

		if(I)Log.i(TAG, callerLocation() + ": end");
	}
	
	public static int CreateObject() {
		if(V)Log.v(TAG, callerLocation() + ": start");

		int ret = -1;
		// Incremented before use, so the first id after Initialize is 1 and 0 is never issued.
		mWebViewObjectId++;
		ret = mWebViewObjectId;		
		// The constructor builds the object's DialogWebView from the stored Activity, which is why
		// Initialize must come first.
		WebViewObject webObj = new WebViewObject();
		mWebViewObjectMap.put(ret, webObj);

		if(V)Log.v(TAG, callerLocation() + ": end: ret=" + ret);

		return ret;
	}
	
	public static void SetUserAgent(int objId, String useragentstr) {
		if(V)Log.v(TAG, callerLocation() + ": start: id=" + objId + ", agentstr=[" + useragentstr + "]");

		// An unknown id only logs; nothing is changed and the caller gets no signal.
		if( mWebViewObjectMap.containsKey(objId) == false ){
			Log.e(TAG, callerLocation() + ": failed: id(" + objId + ") is not my object");
		} else {	
			WebViewObject webObj = mWebViewObjectMap.get(objId);
			webObj.setUserAgent(useragentstr);

			if(V)Log.v(TAG, callerLocation() + ": end");
		}
	}

	public static void SetDebug(int objId, int mode) {
		if(V)Log.v(TAG, callerLocation() + ": start: id=" + objId + ", mode=" + mode);

		if( mWebViewObjectMap.containsKey(objId) == false ){
			Log.e(TAG, callerLocation() + ": failed: id(" + objId + ") is not my object");
		} else {
			WebViewObject webObj = mWebViewObjectMap.get(objId);
			webObj.setDebug(mode);
			
			if(V)Log.v(TAG, callerLocation() + ": end");
		}
	}
	
	public static void SetTimeoutSec(int objId, int timeoutSec) {
		if(V)Log.v(TAG, callerLocation() + ": start: id=" + objId + ", second=" + timeoutSec);

		if( mWebViewObjectMap.containsKey(objId) == false ){
			Log.e(TAG, callerLocation() + ": failed: id(" + objId + ") is not my object");
		} else {
			WebViewObject webObj = mWebViewObjectMap.get(objId);
			webObj.setTimeoutSec(timeoutSec);
			
			if(V)Log.v(TAG, callerLocation() + ": end");
		}
	}

	public static int GetTimeoutSec(int objId) {
		if(V)Log.v(TAG, callerLocation() + ": start: id=" + objId);

		// Stays -1 when the id is unknown.
		int ret = -1;
		if( mWebViewObjectMap.containsKey(objId) == false ){
			Log.e(TAG, callerLocation() + ": failed: id(" + objId + ") is not my object");
		} else {
			WebViewObject webObj = mWebViewObjectMap.get(objId);
			ret = webObj.getTimeoutSec();
			
			if(V)Log.v(TAG, callerLocation() + ": end: ret=" + ret);
		}
		return ret;
	}

	/**
	 * Returns the object's open result (0 in WebViewObject) or -1 for an unknown id.
	 */
	public static int Open(int objId, String urlstr, String captionstr) {
		if(V)Log.v(TAG, callerLocation() + ": start: id=" + objId + ", urlstr=[" + urlstr + "], captionstr=[" + captionstr + "]");

		int ret = -1;
		if( mWebViewObjectMap.containsKey(objId) == false ){
			Log.e(TAG, callerLocation() + ": failed: id(" + objId + ") is not my object");
		} else {
			WebViewObject webObj = mWebViewObjectMap.get(objId);
			ret = webObj.open(urlstr, captionstr);
			
			if(V)Log.v(TAG, callerLocation() + ": end");
		}

		return ret;
	}

	/**
	 * Closing leaves the object registered; ReleaseObject is still needed to remove and dispose
	 * it.
	 */
	public static int Close(int objId) {
		if(V)Log.v(TAG, callerLocation() + ": start: id=" + objId);

		int ret = -1;
		if( mWebViewObjectMap.containsKey(objId) == false ){
			Log.e(TAG, callerLocation() + ": failed: id(" + objId + ") is not my object");
		} else {
			WebViewObject webObj = mWebViewObjectMap.get(objId);
			ret = webObj.close();
			
			if(V)Log.v(TAG, callerLocation() + ": end");
		}

		return ret;
	}

	/**
	 * Only raises the object's cancel flag, which GetCanceled reads back.
	 */
	public static void Cancel(int objId) {
		if(V)Log.v(TAG, callerLocation() + ": start: id=" + objId);

		if( mWebViewObjectMap.containsKey(objId) == false ){
			Log.e(TAG, callerLocation() + ": failed: id(" + objId + ") is not my object");
		} else {
			WebViewObject webObj = mWebViewObjectMap.get(objId);
			webObj.Cancel();

			if(V)Log.v(TAG, callerLocation() + ": end");
		}
	}

	public static boolean GetCanceled(int objId) {
		if(V)Log.v(TAG, callerLocation() + ": start: id=" + objId);

		// An unknown id reads as false, the same as not cancelled.
		boolean ret = false;
		if( mWebViewObjectMap.containsKey(objId) == false ){
			Log.e(TAG, callerLocation() + ": failed: id(" + objId + ") is not my object");
		} else {
			WebViewObject webObj = mWebViewObjectMap.get(objId);
			ret = webObj.getCanceled();
			
			if(V)Log.v(TAG, callerLocation() + ": end: result=" + ret);
		}

		return ret;
	}

	public static int ClearRecvState(int objId) {
		if(V)Log.v(TAG, callerLocation() + ": start: id=" + objId);

		int ret = -1;
		if( mWebViewObjectMap.containsKey(objId) == false ){
			Log.e(TAG, callerLocation() + ": failed: id(" + objId + ") is not my object");
		} else {
			WebViewObject webObj = mWebViewObjectMap.get(objId);
			ret = webObj.clearRecvState();
			
			if(V)Log.v(TAG, callerLocation() + ": end: result=" + ret);
		}

		return ret;
	}

	public static String GetRecvUrl(int objId) {
		if(V)Log.v(TAG, callerLocation() + ": start: id=" + objId);

		// Stays null when the id is unknown.
		String ret = null;
		if( mWebViewObjectMap.containsKey(objId) == false ){
			Log.e(TAG, callerLocation() + ": failed: id(" + objId + ") is not my object");
		} else {
			WebViewObject webObj = mWebViewObjectMap.get(objId);
			ret = webObj.getRecvUrl();
			
			if(V)Log.v(TAG, callerLocation() + ": end: result=[" + ret + "]");
		}

		return ret;
	}

	public static int GetRecvState(int objId) {
		if(V)Log.v(TAG, callerLocation() + ": start: id=" + objId);

		int ret = -1;
		if( mWebViewObjectMap.containsKey(objId) == false ){
			Log.e(TAG, callerLocation() + ": failed: id(" + objId + ") is not my object");
		} else {
			WebViewObject webObj = mWebViewObjectMap.get(objId);
			ret = webObj.getRecvState();
			
			if(V)Log.v(TAG, callerLocation() + ": end: result=" + ret);
		}

		return ret;
	}

	/**
	 * WebViewObject rejects SEND_FINISH here with -1; Close is the path that sends it.
	 */
	public static int SetSendState(int objId, int state, String urlstr) {
		if(V)Log.v(TAG, callerLocation() + ": start: id=" + objId);

		int ret = -1;
		if( mWebViewObjectMap.containsKey(objId) == false ){
			Log.e(TAG, callerLocation() + ": failed: id(" + objId + ") is not my object");
		} else {
			WebViewObject webObj = mWebViewObjectMap.get(objId);
			ret = webObj.setSendState(state, urlstr);
			
			if(V)Log.v(TAG, callerLocation() + ": end: result=" + ret);
		}

		return ret;
	}
	
	public static int ReleaseObject(int objId) {
		if(V)Log.v(TAG, callerLocation() + ": start: id=" + objId);

		int ret = -1;
		if( mWebViewObjectMap.containsKey(objId) == false ){
			Log.e(TAG, callerLocation() + ": failed: id(" + objId + ") is not my object");
		} else {
			WebViewObject webObj = mWebViewObjectMap.get(objId);

			// The entry is removed before dispose, so the id fails lookups even if dispose throws.
			mWebViewObjectMap.remove(objId);
			
			webObj.dispose();

			// 0 marks success; -1 means the id was not registered.
			ret = 0;
			
			if(V)Log.v(TAG, callerLocation() + ": end: ret=" + ret);
		}

		return ret;
	}
}
