/*
 * Wraps the PlayHaven SDK behind static methods that take and return plain ints, strings and
 * booleans. Initialize must run first, because it stores the activity that every later call uses.
 * Until then, the session and content calls post nothing. CreateSession and ShowContent post their
 * work to the UI thread and return at once, so callers poll GetCreateSessionResult and
 * GetShowContentResult, which go from 0 to 1 when the work ends. The activity must forward
 * onActivityResult to PlhOnActivityResult so that a closed placement sets the show result.
 */
package net.lorvivik.playhaven;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.view.FullScreen;
import com.playhaven.android.view.PlayHavenView.DismissType;

public class PlayHavenManager {
	private static final String TAG = "PlayHavenManager";

	/**
	 * Logging switches; all are false, so the guarded logging and the verbose SDK log level are
	 * off.
	 */
	private static final Boolean V = false;
	private static final Boolean D = false;
	static final Boolean I = false;

	static Activity me = null;

	static int mCreateSessionResult = 0;
	private static int mShowContentResult = 0;

	/**
	 * Request code used by ShowContent and matched in PlhOnActivityResult; any other result with
	 * this code would also be claimed as PlayHaven's.
	 */
	private static final int ACTIVITY_PLH_ACTIVITY_RESULT = 13000;

	// Returns "File(line): method()" of the first stack frame whose method name has no '$'
	private static String getCallerLocation() {
		StackTraceElement[] steArray = (new Exception()).getStackTrace();
		// Index 1 skips this method's own frame, and frames whose method name contains '$' are
		// stepped over too.
		int n = 1;
		while (steArray[n].getMethodName().contains("$")) {
			n++;
		}
		return steArray[n].getFileName() + "(" + steArray[n].getLineNumber()
				+ "): " + steArray[n].getMethodName() + "()";
	}

	public static void Initialize(Activity a) {
		if (I)
			Log.i(TAG, getCallerLocation() + ": start: a=[" + a + "]");

		me = a;

		if (I)
			Log.i(TAG, getCallerLocation() + ": end");
		return;
	};

	public static boolean PlhOnActivityResult(int requestCode, int resultCode, Intent data) {
		boolean ret = false;
		
		if (V)
			Log.v(TAG, getCallerLocation() + ": requestCode=" + requestCode
					+ ", resultCode=" + resultCode + ", data=" + data);
		if (me != null) {
			switch (requestCode) {
			case ACTIVITY_PLH_ACTIVITY_RESULT:
				// The placement tag and dismiss type are read only for logging; any dismiss type
				// counts as shown.
				String placement = data
						.getStringExtra("placementTag");
				DismissType dtype = (DismissType)data.getSerializableExtra("dismissType");
				
		        if (I) Log.i(TAG, getCallerLocation() + ": placement=[" + placement + "], dismissType=[" + dtype + "]");
		        
				ret = true;
				// Lets a poller of GetShowContentResult see that the full-screen content has
				// closed.
				mShowContentResult = 1;
				break;
			default:
				break;
			}

			if (ret) {
				if (V) Log.v(TAG, getCallerLocation() + ": handled by PlayHaven.");
			}
			
		} else {
			Log.w(TAG, getCallerLocation() + ": me is null");
		}

		return ret;
	}

	
	public static int GetOptOut() {
		if (V)
			Log.v(TAG, getCallerLocation() + ": start");
		
		boolean f = false;
		
		try {
			f = PlayHaven.getOptOut(me);
		} catch (PlayHavenException e) {
			e.printStackTrace();
		}
		
		if (V)
			Log.v(TAG, getCallerLocation() + ": end: f=" + f);
		
		// If getOptOut throws, f stays false and 0 is returned.
		int ret = f ? 1 : 0;
		return ret;
	}
	
	public static void SetOptOut(final int f) {
		if (V)
			Log.v(TAG, getCallerLocation() + ": start: f=" + f);

		try
		{
			PlayHaven.setOptOut(me, (f != 0));
		}
		catch (PlayHavenException e) {
			e.printStackTrace();
		}
		
		if (V)
			Log.v(TAG, getCallerLocation() + ": end");
		return;
	}

	
	public static boolean CreateSession(final String token, final String secret) {
		if (V)
			Log.v(TAG, getCallerLocation() + ": start: token=[" + token + 
					"], secret=[***]");

		// Reset before posting so a poll reads 0 until the runnable finishes.
		mCreateSessionResult = 0;

		if (me != null) {
			me.runOnUiThread(new Runnable() {
				public void run() {
					try {
						// Create an open request
						PlayHaven.configure(me,  token, secret);
						if (I)
							PlayHaven.setLogLevel(Log.VERBOSE);

						OpenRequest openrequest = new OpenRequest();
						openrequest.send(me);
					} catch (PlayHavenException e) {
						Log.e(TAG, "We have encountered an error", e);
					}

					// Set even when configure or send threw, so 1 means the attempt ended, not
					// that it succeeded.
					mCreateSessionResult = 1;
				}
			});
		}

		if (V)
			Log.v(TAG, getCallerLocation() + ": end");
		// True even when me is null and nothing was posted; the result then stays 0.
		return true;
	}

	public static boolean CloseSession() {
		if (V)
			Log.v(TAG, getCallerLocation() + ": start");

		if (V)
			Log.v(TAG, getCallerLocation() + ": end");
		return true;
	}

	public static int GetCreateSessionResult() {
		return mCreateSessionResult;
	};

	public static int GetShowContentResult() {
		if (V)
			Log.v(TAG, getCallerLocation() + ": mShowContentResult=" + mShowContentResult);
		return mShowContentResult;
	}

	public static boolean ShowContent(final String placement) {
		if (V)
			Log.v(TAG, getCallerLocation() + ": start: placement=[" + placement + "]");

		// Stays 0 until PlhOnActivityResult handles the full-screen activity's result.
		mShowContentResult = 0;

		if (me != null) {
			me.runOnUiThread(new Runnable() {
				public void run() {
					me.startActivityForResult(
							FullScreen.createIntent(me, placement),
							ACTIVITY_PLH_ACTIVITY_RESULT);
				}
			});
		}

		if (V)
			Log.v(TAG, getCallerLocation() + ": end");
		return true;
	}

};
