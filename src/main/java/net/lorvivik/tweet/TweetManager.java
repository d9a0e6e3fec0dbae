/*
 * Connects a host activity to tweet-sharing screens through static state. Initialize stores the
 * activity, the Tweet* methods launch a view or send intent from it, and TwtOnActivityResult,
 * which the host must forward its results to, marks completion. Callers poll GetSignal and
 * GetResponse: the signal turns true when an attempt ends, with response -2 on the failure and
 * cancel paths and 200 once the launched activity returns. Sharing with an image writes the bytes
 * to the external cache and registers them in MediaStore. The user then picks an app in a dialog
 * backed by TweetPicListViewAdapter, and the pick is remembered in shared preferences.
 */
package net.lorvivik.tweet;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.List;

public class TweetManager {
	/**
	 * Constant switches that gate the guarded log calls, so callerLocation's stack walk is skipped
	 * whenever the matching level is off.
	 */
	final static Boolean verboseEnabled = false;
	private final static Boolean debugEnabled = false;
	final static Boolean infoEnabled = false;
	/**
	 * Activity that launches intents, hosts the picker dialog and owns the preferences. It is null
	 * until Initialize, so any method that reads it without a null check needs Initialize first.
	 */
	static Activity me = null;

	private static final String TAG = "TweetManager";
	/**
	 * Request code that TwtOnActivityResult matches to recognise results of activities started
	 * here.
	 */
	private static final int ACTIVITY_TWEET_ACTIVITY_RESULT = 14000;

	private static boolean mTweetAvailable = false;
	/**
	 * Completion flag and result code polled by the caller; each attempt starts by resetting them
	 * to false and 0.
	 */
	static boolean mTweetSignal = false;
	static int mTweetResponse = 0;

	/**
	 * Builds a "File(line): method()" tag for log lines from a fresh stack trace. Index 0 is
	 * callerLocation itself, so the scan starts at 1 and skips frames whose method name contains
	 * '$', reporting the nearest frame with a plain name.
	 */
	static String callerLocation() {
		StackTraceElement[] trace = new Exception().getStackTrace();
		int pos = 1;
		while (trace[pos].getMethodName().contains("$")) {
			pos ++;
		}
		return trace[pos].getFileName()+"("+trace[pos].getLineNumber()+"): "+trace[pos].getMethodName()+"()";
	}

	/**
	 * There is no session to tear down, so this always reports success.
	 */
	public static boolean CloseSession() {
		if (verboseEnabled) Log.v(TAG, callerLocation() + ": start");
		boolean result = true;
		if (verboseEnabled) Log.v(TAG, callerLocation() + ": end");
		return result;
	}

	/**
	 * Always succeeds, and raises the signal with response 0 so a poller sees a finished step at
	 * once.
	 */
	public static boolean CreateSession() {
		if (verboseEnabled) Log.v(TAG, callerLocation() + ": start");
		boolean result = true;
		mTweetSignal = true;
		mTweetResponse = 0;
		if (verboseEnabled) Log.v(TAG, callerLocation() + ": end");
		return result;
	}

	public static int GetResponse() {
		if (verboseEnabled) Log.v(TAG, callerLocation() + ": start");
		int result = mTweetResponse;
		if (verboseEnabled) Log.v(TAG, callerLocation() + ": end: result=" + result);
		return result;
	}

	public static boolean GetSignal() {
		if (verboseEnabled) Log.v(TAG, callerLocation() + ": start");
		boolean result = mTweetSignal;
		if (verboseEnabled) Log.v(TAG, callerLocation() + ": end: result=" + result);
		return result;
	}

	/**
	 * Must run before any Tweet* call: it stores the activity, marks the feature available and
	 * clears the signal.
	 */
	public static void Initialize(Activity a) {
		if (infoEnabled) Log.i(TAG, callerLocation() + ": start: a=[" + a + "]");
		me = a;
		mTweetAvailable = true;
		mTweetSignal = false;
		mTweetResponse = 0;
		if (infoEnabled) Log.i(TAG, callerLocation() + ": end");
	}

	/**
	 * Always reports authenticated; no credentials are checked.
	 */
	public static boolean IsAuthenticated() {
		if (verboseEnabled) Log.v(TAG, callerLocation() + ": start");
		boolean result = true;
		if (verboseEnabled) Log.v(TAG, callerLocation() + ": end: result=" + result);
		return result;
	}

	public static boolean IsAvailable() {
		if (verboseEnabled) Log.v(TAG, callerLocation() + ": start");
		boolean result = mTweetAvailable;
		if (verboseEnabled) Log.v(TAG, callerLocation() + ": end: result=" + result);
		return result;
	}

	/**
	 * Lets the host override the availability flag that Initialize sets to true.
	 */
	public static void SetAvailable(boolean sw) {
		if (verboseEnabled) Log.v(TAG, callerLocation() + ": start: sw=" + sw);
		mTweetAvailable = sw;
		if (verboseEnabled) Log.v(TAG, callerLocation() + ": end");
	}
	
	/**
	 * Opens the tweet intent URL with the status as a URL-encoded text query; for example "hi
	 * there" becomes text=hi+there. With no activity it returns false and leaves the signal down.
	 * A launch failure raises the signal with -2. On success the signal stays down until
	 * TwtOnActivityResult.
	 */
	public static boolean TweetComposedText(String status)
	{
		if (verboseEnabled) Log.v(TAG, callerLocation() + ": start: status=[" + status + "]");
		boolean result = true;
		boolean success = true;

		mTweetSignal = false;
		mTweetResponse = 0;
		
		if (me != null) {
			try {
				// The broad catch covers both the checked encoding exception of URLEncoder and a
				// launch failure when nothing handles the URL.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text="+URLEncoder.encode(status,"UTF-8")));
				me.startActivityForResult(intent, ACTIVITY_TWEET_ACTIVITY_RESULT);
			} catch (Exception e) {
				// can not start twitter app.
				e.printStackTrace();
				success = false;
			}
			if (success) {
				result = true;
			} else {
				mTweetSignal = true;
				mTweetResponse = -2;
				result = false;
			}
		} else {
			result = false;
		}
		
		if (verboseEnabled) Log.v(TAG, callerLocation() + ": end: result=" + result);
		return result;
	}

	/**
	 * Shares text plus a PNG or JPEG image through an app the user picks. The do/while(false)
	 * block lets each failure break to the common exit with result false and the signal raised
	 * with -2. A true return only means the picker was posted to the UI thread; the outcome comes
	 * later from the dialog listeners or TwtOnActivityResult.
	 */
	public static boolean TweetComposedTextWithImage(String status, byte[] image)
	{
		if (verboseEnabled) Log.v(TAG, callerLocation() + ": start: status=[" + status + "], image=" + image);
		boolean result = true;

		SharedPreferences pref = me.getSharedPreferences("libtweet", Context.MODE_PRIVATE);
		// Package picked last time, or empty if none was stored; it decides which app is moved to
		// the top of the list.
		String lastAppName = pref.getString("lastAppName", "");

		do {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Log.e(TAG, callerLocation() + ": failed: External Storage is not mounted");
				mTweetSignal = true;
				mTweetResponse = -2;
				result = false;
				break;
			}

			int imgtype = 0;
			// The type is sniffed from the leading bytes, as the log messages name them: PNG is
			// checked first, then JPEG, and anything else is rejected.
			if (image[1] == 0x50 && image[2] == 0x4e && image[3] == 0x47) {
				if (infoEnabled) Log.i(TAG, callerLocation() + ": image is PNG");
				imgtype = 1;
			} else if ((image[0] & 0xFF) == 0xff && (image[1] & 0xFF) == 0xD8) {
				if (infoEnabled) Log.i(TAG, callerLocation() + ": image is JPEG");
				imgtype = 2;				
			}
			if (imgtype == 0) {
				// Dumps the first eight bytes in hex to help diagnose rejected data.
				if (infoEnabled) Log.i(TAG, callerLocation() + 
					String.format(
						"image = %02x %02x %02x %02x %02x %02x %02x %02x",
						image[0] & 0xFF, image[1] & 0xFF, image[2] & 0xFF, image[3] & 0xFF,
						image[4] & 0xFF, image[5] & 0xFF, image[6] & 0xFF, image[7] & 0xFF));
				Log.e(TAG, callerLocation() + ": failed: image must be PNG or JPEG");
				mTweetSignal = true;
				mTweetResponse = -2;
				result = false;
				break;
			}

			// The millisecond timestamp keeps names from successive calls distinct.
			String imgname = "img" + System.currentTimeMillis();
			String mimetype;
			switch (imgtype) {
				case 1:
					imgname += ".png";
					mimetype = "image/png";
					break;
				case 2:
					imgname += ".jpg";
					mimetype = "image/jpeg";
					break;
				// Unreachable here, since imgtype 0 already broke out above; it keeps mimetype
				// definitely assigned.
				default:
					imgname += ".bin";
					mimetype = "application/octet-stream";
					break;
			}

			// The file goes in the app's external cache directory, which is why mounted external
			// storage is checked first.
			File imgfile = new File(me.getExternalCacheDir(), imgname);
			if (infoEnabled) Log.i(TAG, callerLocation() + ": image file=[" + imgfile.getAbsolutePath() + "]");

			try (FileOutputStream fos = new FileOutputStream(imgfile)) {
				fos.write(image);

			} catch (Exception e) {
				// can not write imgfile.
				e.printStackTrace();
				mTweetSignal = true;
				mTweetResponse = -2;
			}

			//Save to MediaStore.
			final ContentResolver contentResolver = me.getContentResolver();
			final ContentValues mediaContentValues = new ContentValues();
			mediaContentValues.put(MediaStore.Images.Media.TITLE, imgname);
			mediaContentValues.put(MediaStore.Images.Media.MIME_TYPE, mimetype);
			mediaContentValues.put(MediaStore.Images.Media.DATA, imgfile.getAbsolutePath());
			// Registers the file path with MediaStore; the returned content Uri is what the send
			// intents carry as EXTRA_STREAM.
			final Uri imgUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaContentValues);
			if (infoEnabled) Log.i(TAG, callerLocation() + ": image uri=[" + imgUri + "]");

			// Clears any -2 left by the write step, so from here the attempt counts as pending.
			mTweetSignal = false;
			mTweetResponse = 0;

			if (me != null) {
				try {
					final PackageManager pm = me.getPackageManager();
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, status);
					sendIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
					// Apps that accept a plain-text ACTION_SEND.
					List<ResolveInfo> sendApps = pm.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
					
					Intent tweetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text="+URLEncoder.encode(status,"UTF-8")));
					// Apps that handle the tweet URL; only those also found among the send apps
					// are kept.
					List<ResolveInfo> tweetApps = pm.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
					
					// remove twitter app if not support intent.
					for (int i=0; i<tweetApps.size(); i++) {
						CharSequence pname = tweetApps.get(i).activityInfo.packageName;
						if (verboseEnabled) Log.v(TAG, callerLocation() + ": app1["+i+"]=["+pname+"]");
						int j;
						for (j=0; j<sendApps.size(); j++) {
							CharSequence pname2 = sendApps.get(j).activityInfo.packageName;
							if (verboseEnabled) Log.v(TAG, callerLocation() + ": app2["+j+"]=["+pname2+"]");
							if (pname.equals(pname2)) {
								if (verboseEnabled) Log.v(TAG, callerLocation() + ": matched");
								break;
							}
						}
						if (j==sendApps.size()) {
							if (verboseEnabled) Log.v(TAG, callerLocation() + ": remove app1["+i+"]");
							tweetApps.remove(i);
							i--;
						}
					}
					if (tweetApps.size() != 0) {
						if (lastAppName.length() > 0) {
							// Moves the last-picked app to the front; the loop starts at 1 because
							// index 0 is already the front.
							for (int i=1; i<tweetApps.size(); i++) {
								ResolveInfo temp = tweetApps.get(i);
								String pname = temp.activityInfo.packageName;
								if (lastAppName.equals(pname)) {
									if (verboseEnabled) Log.v(TAG, callerLocation() + ": replace app1["+i+"] to top");
									tweetApps.remove(i);
									tweetApps.add(0, temp);
								}
							}
						}
					} else {
						// No app handles both intents, so there is nothing to offer.
						Log.e(TAG, callerLocation() + ": failed: not found app for tweet");
						mTweetSignal = true;
						mTweetResponse = -2;
						result = false;
						break;
					}
					
					// The dialog and its views must be built on the UI thread. The anonymous
					// classes capture tweetApps, pm, pref, status and imgUri, none of which is
					// reassigned.
					me.runOnUiThread(new Runnable() {
						public void run() {

							final ListView lv = new ListView(me);
							lv.setAdapter(new TweetPicListViewAdapter(me, tweetApps, pm));
							lv.setScrollingCacheEnabled(false);

							final AlertDialog dialog = new AlertDialog.Builder(me)
								.setTitle(R.string.text_libtweet_select_tweet_app_title)
								.setNegativeButton(R.string.text_libtweet_select_tweet_app_button_cancel, new DialogInterface.OnClickListener() {
									// The Cancel button ends the attempt with -2 without starting
									// any activity.
									public void onClick(DialogInterface dialog, int which) {
										if (infoEnabled) Log.i(TAG, callerLocation() + ": canceled: app was not selected");
										mTweetSignal = true;
										mTweetResponse = -2;
									}
								})
								.setView(lv)
								.create();

							// The dialog is shown before the click listener is attached. Both
							// steps run inside this one UI-thread task, so no click can arrive in
							// between.
							dialog.show();

							lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									if (verboseEnabled) Log.v(TAG, callerLocation() + ": select position=" + position + ", id=" + id);
									dialog.dismiss();
									// position indexes tweetApps directly because the adapter
									// shows the same list in the same order.
									ResolveInfo resolveInfo = tweetApps.get(position);
									String packageName = resolveInfo.activityInfo.packageName;
									SharedPreferences.Editor edit = pref.edit();
									edit.putString("lastAppName", packageName);
									// commit writes synchronously, so the choice is stored before
									// the share activity opens.
									edit.commit();
									if (verboseEnabled) Log.v(TAG, callerLocation() + ": selected app=[" + packageName + "]");
									Intent intent = new Intent();
									// Targeting the chosen package skips the system chooser. Its
									// result comes back under the shared request code, and the
									// signal stays down until then.
									intent.setPackage(resolveInfo.activityInfo.packageName);
									intent.setAction(Intent.ACTION_SEND);
									intent.setType("text/plain");
									intent.putExtra(Intent.EXTRA_TEXT, status);
									intent.putExtra(Intent.EXTRA_STREAM, imgUri);
									me.startActivityForResult(intent, ACTIVITY_TWEET_ACTIVITY_RESULT);
								}
							});

							dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								// A back press or outside tap cancels the dialog; like the Cancel
								// button, it ends the attempt with -2.
								public void onCancel(DialogInterface dialog) {
									if (infoEnabled) Log.i(TAG, callerLocation() + ": canceled: app was not selected");
									mTweetSignal = true;
									mTweetResponse = -2;
								}
							});
						}
					});
					
				} catch (Exception e) {
					// can not start twitter app.
					e.printStackTrace();
					mTweetSignal = true;
					mTweetResponse = -2;
					result = false;
				}
			} else {
				result = false;
			}

		} while (false);
		
		if (verboseEnabled) Log.v(TAG, callerLocation() + ": end: result=" + result);
		return result;
	}

	/**
	 * Posting without a compose screen is not supported: this always fails at once, raising the
	 * signal with -2.
	 */
	public static boolean TweetFixedText(String status)
	{
		if (verboseEnabled) Log.v(TAG, callerLocation() + ": start: status=[" + status + "]");
		boolean result = false;

		Log.e(TAG, callerLocation() + ": not supported TweetFixedText()");
		mTweetSignal = true;
		mTweetResponse = -2;
		
		if (verboseEnabled) Log.v(TAG, callerLocation() + ": end: result=" + result);
		return result;
	}

	/**
	 * Must be called from the host's onActivityResult. Any result under the shared request code
	 * counts as completion with response 200, whatever resultCode says. Other codes return false
	 * so the host can handle them, and nothing changes when no activity is set.
	 */
	public static boolean TwtOnActivityResult(int requestCode, int resultCode, Intent intent) {
		if (verboseEnabled) Log.v(TAG, callerLocation() + ": requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + intent);
		boolean result = true;
		boolean handled = false;
		
		if (me != null) {
			switch (requestCode) {
				case ACTIVITY_TWEET_ACTIVITY_RESULT:
					mTweetSignal = true;
					mTweetResponse = 200;
					handled = true;
					break;
			}
			result = handled;
			if (handled) {
				if (verboseEnabled) Log.v(TAG, callerLocation() + ": handled by Tweet.");
			}
		} else {
			Log.w(TAG, callerLocation() + ": me is null");
			result = false;
		}
		
		return result;
	}

}
