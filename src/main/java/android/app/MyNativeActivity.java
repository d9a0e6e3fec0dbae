/*
 * Hosts native code inside a NativeActivity and gives it public methods for platform services:
 * barcode scanning, camera and gallery photos, memory and CPU facts, a text-entry dialog,
 * text-to-bitmap rendering, network state, AES encryption, timed notifications and launching other
 * apps. The barcode and photo features share one pattern: a StartSession method resets flags and
 * starts a child activity, onActivityResult stores the outcome and raises a signal flag, and
 * native code polls GetSignal and IsCanceled before it reads the data. onCreate stores the
 * instance in the static me, fixes the screen orientation, initializes optional helper classes
 * found by reflection, then loads the native library and calls into it. onActivityResult first
 * offers each result to those same helpers and handles its own request codes only when none of
 * them claims it.
 */
package android.app;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.lorvivik.libzxing.scanner.ActivityZxingScanner;

/**
 * Many public methods here answer in int codes instead of throwing, such as 1 for available or
 * signalled, 0 for no or success, and -1 for failure.
 */
public class MyNativeActivity extends NativeActivity
{
	private static final String TAG = "MyNativeActivity";
	
	/**
	 * Match the layout parameter values for filling the parent and for wrapping content.
	 */
	private static final int MATCH_PARENT = -1;
	private static final int WRAP_CONTENT = -2;
	
	/**
	 * onCreate loads lib<LIBNAME>.so, or its "-neon" variant, from the app's lib directory.
	 */
	private static final String LIBNAME = "main";

	private static final boolean LOG_DEBUG = false;
	private static final boolean LOG_INFO = false;
	private static final boolean LOG_VERBOSE = false;
	private static final boolean LOG_VERY_VERBOSE = false;
	
	 /* Activity request codes */
	private static final int ACTIVITY_LIBZXING_SCANNER = 1;
	private static final int ACTIVITY_PHOTO_SHOOT = 2;
	private static final int ACTIVITY_PHOTO_PICKUP = 3;
		
	/**
	 * Each flag below is false whichever value RELEASE has, because both branches of each
	 * conditional are false.
	 */
	private static final boolean RELEASE = true;
	private static final boolean NETWORK_VERY_VERBOSE = RELEASE ? false : false;
	private static final boolean NETWORK_VERBOSE = RELEASE ? false : false;
	private static final boolean NETWORK_INFO = RELEASE ? false : false;
	private static final boolean NETWORK_DEBUG = RELEASE ? false : false;

	private static final boolean PHOTO_SHOOT_VERY_VERBOSE = RELEASE ? false : false;
	private static final boolean PHOTO_SHOOT_VERBOSE = RELEASE ? false : false;
	private static final boolean PHOTO_SHOOT_INFO = RELEASE ? false : false;
	private static final boolean PHOTO_SHOOT_DEBUG = RELEASE ? false : false;
	
	private static final boolean BARCODE_VERY_VERBOSE = RELEASE ? false : false;
	private static final boolean BARCODE_VERBOSE = RELEASE ? false : false;
	private static final boolean BARCODE_INFO = RELEASE ? false : false;
	private static final boolean BARCODE_DEBUG = RELEASE ? false : false;
	
	private static final boolean NOTIFICATION_VERY_VERBOSE = RELEASE ? false : false;
	private static final boolean NOTIFICATION_VERBOSE = RELEASE ? false : false;
	private static final boolean NOTIFICATION_INFO = RELEASE ? false : false;
	private static final boolean NOTIFICATION_DEBUG = RELEASE ? false : false;
	
	
	/**
	 * Builds a "file(line): method()" label for log messages. Index 0 of the fresh stack trace is
	 * this method itself, so the search for the caller starts at 1.
	 */
	private static String getCallerLocation()
	{
		StackTraceElement[] stackTraces;
		stackTraces = new Exception().getStackTrace();
		int i = 1;
		
		// Frames whose method name contains '$' are passed over, so the label names the first
		// ordinary method up the stack. The loop has no upper bound and relies on such a frame
		// existing.
		while (stackTraces[i].getMethodName().contains("$"))
		{
			i++;
		}
		String strCallerLocation = stackTraces[i].getFileName() + "(" + stackTraces[i].getLineNumber() + "): " + stackTraces[i].getMethodName() + "()";
		
		return strCallerLocation;
	}
	
	/**
	 * Filled in onCreate from the launching intent's "obbFile" extra, and stays null when that
	 * extra is absent.
	 */
	private String mObbFile;
	
	/**
	 * A Surface.ROTATION_* value that onCreate may shift by one quarter turn to agree with
	 * mOrientation. setOrientation reads it.
	 */
	private int mRotation;
	/**
	 * The rotation as read from the display before onCreate adjusts mRotation.
	 */
	private int mRotationOriginal;
	private int mOrientation;
	
	/*** BEG Barcode Scanner ***/
	
	private String BcBScanData;
	/**
	 * Raised when the scanner result arrives or when EndSession is called. Native code polls it
	 * through BcBarCodeScanGetSignal.
	 */
	private boolean BcBScanSignal;
	private int     BcBScanFormat;
	private boolean BcBScanCanceled;

	public int BcBarCodeScanIsAvailable()
	{
		/* available */
		return(1);
	}
	
	/**
	 * Clears the previous result, then starts the scanner activity, which answers in
	 * onActivityResult under ACTIVITY_LIBZXING_SCANNER. The call returns at once, and the outcome
	 * must be polled.
	 */
	public int BcBarCodeScanStartSession(int format)
	{
		/* init variables */
		BcBScanFormat = format;
		BcBScanSignal = false;
		BcBScanCanceled = false;
		BcBScanData = null;
        
		/* Acquire resource strings */
        int id;
        String instructionString = null;
        String cancelButtonString = null;
        String macroButtonString = null;
        
        // getIdentifier returns 0 when the app has no string resource with that name. The string
        // then stays null and its extra is not added to the intent.
        id = getResources().getIdentifier("text_libzxing_overlay_instruction", "string", getPackageName());
        if (id != 0) {
        	instructionString = getString(id);
        }
        
        id = getResources().getIdentifier("text_libzxing_overlay_cancel_button", "string", getPackageName());
        if (id != 0) {
        	cancelButtonString = getString(id);
        }
        
        id = getResources().getIdentifier("text_libzxing_overlay_macro_button", "string", getPackageName());
        if (id != 0) {
        	macroButtonString = getString(id);
        }
		
		// Uses the static me, so onCreate must have run first.
		Intent intent = new Intent(me, ActivityZxingScanner.class);
		intent.putExtra("Format", format);
        if (instructionString != null) intent.putExtra("InstructionText", instructionString);
        if (cancelButtonString != null) intent.putExtra("CancelButtonText", cancelButtonString);
        if (macroButtonString != null) intent.putExtra("MacroButtonText", macroButtonString);

		startActivityForResult(intent, ACTIVITY_LIBZXING_SCANNER);
		
		return 0;
	}
	
	/**
	 * Only raises the signal, so a poller stops waiting. The canceled flag and the data are left
	 * as they are.
	 */
	public int BcBarCodeScanEndSession()
	{
		BcBScanSignal = true;
		
		return 0;
	}

	/**
	 * Turns the signal flag into 1 or 0 for native callers.
	 */
	public int BcBarCodeScanGetSignal()
	{
		int signal;
		
		if (BcBScanSignal)
		{
			signal = 1;
		}
		else
		{
			signal = 0;
		}

		return signal;
	}
	
	public int BcBarCodeScanIsCanceled()
	{
		int canceled;
		
		if (BcBScanCanceled)
		{
			canceled = 1;
		}
		else
		{
			canceled = 0;
		}

		return canceled;
	}
	
	/**
	 * Holds the "barcode" extra of the last successful scan. It is null after StartSession and
	 * stays null if the scan was canceled.
	 */
	public String BcBarCodeScanGetData()
	{
		return(BcBScanData);
	}
	
	/*** END Barcode Scanner ***/
	
	/*** BEG Photo Shoot ***/
	
	private boolean mPsPhotoSignal;
	/**
	 * mPsPhotoSave asks onActivityResult to register a shot photo in the media store.
	 * mPsPhotoDateMs is the capture time used both in the file name and in the store row.
	 */
	private boolean mPsPhotoSave;
	private String mPsPhotoImagePath;
	private Uri mPsPhotoImageUri;
	private long mPsPhotoDateMs;
	private boolean mPsPhotoCanceled;
	
	/**
	 * Returns "<external storage>/Pictures/<package>" and creates it when needed. It returns the
	 * empty string when storage or the folder cannot be written, so callers get a path that starts
	 * at "/".
	 */
	private String PsGetAppPhotoStoragePath()
	{
    	String PhotoDstDirName = "";
		File ExtStorageDir;
    	File ImageDstDir = null;
		
    	ExtStorageDir = Environment.getExternalStorageDirectory();
    	if (ExtStorageDir.canWrite())
    	{
       		ImageDstDir = new File(ExtStorageDir.getPath() + "/Pictures/" + getPackageName());
    	}
    	
    	if (ImageDstDir != null)
    	{
        	if (!ImageDstDir.exists()) {
        		ImageDstDir.mkdirs();
        	}
        	
        	if (ImageDstDir.canWrite()) {
        		PhotoDstDirName = ImageDstDir.getPath();
        	}
    	}
    	
    	return(PhotoDstDirName);
	}

	/**
	 * Stamps mPsPhotoDateMs with the current time and builds "<photo
	 * dir>/photo_yyyyMMdd_HHmmss.jpg" from it. Two calls within the same second give the same
	 * name.
	 */
	private String PsPhotoCreateImagePath()
	{
		String FileName;
		String NewPictureFile;
		Date mPsPhotoDate;
		
		mPsPhotoDateMs = System.currentTimeMillis();
		mPsPhotoDate = new Date(mPsPhotoDateMs);

    	SimpleDateFormat dateform = new SimpleDateFormat("yyyyMMdd_HHmmss");
    	FileName = "photo_" + dateform.format(mPsPhotoDate) + ".jpg";
    	NewPictureFile = PsGetAppPhotoStoragePath() + "/" + FileName;

    	return NewPictureFile;
	}
	
	/**
	 * Adds a JPEG row for the file to the external images table. DATE_TAKEN comes from
	 * mPsPhotoDateMs, so this must follow PsPhotoCreateImagePath for the same photo. SIZE is set
	 * only when the file already exists.
	 */
	private Uri PsPhotoRecordContentUri(String path)
	{
		Uri content_uri = null;

		File new_file = new File(path);
		String title = new_file.getName();
		String display_name = new_file.getName();
		ContentValues values = new ContentValues();
		
		values.put(MediaStore.Images.ImageColumns.TITLE, title);
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, display_name);
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.ImageColumns.DATA, path);
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, mPsPhotoDateMs);
		if (new_file.exists()) {
			values.put(MediaStore.Images.ImageColumns.SIZE, new_file.length());
		}
		
		// insert gives back the new row's URI; the only caller ignores it.
		content_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		
		return (content_uri);
	}

	public int PsPhotoPickupIsAvailable()
	{
		/* available */
		return(1);
	}
	
	/**
	 * Starts a gallery pick for any image type. mPsPhotoImagePath is not reset here, so a pick
	 * that returns no "content:" URI leaves the previous path in place.
	 */
	public int PsPhotoPickupStartSession()
	{
		/* init variables */
		mPsPhotoSignal = false;
		mPsPhotoCanceled = false;
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, ACTIVITY_PHOTO_PICKUP);

		return 0;
	}
	
	public int PsPhotoShootIsAvailable(int CameraId)
	{
		/* Assume system camera is always available */
		/* available */
		return(1);
	}
	
	/**
	 * Plans the output file before launching the capture intent, so onActivityResult and
	 * PsPhotoGetImagePath refer to the same path. CameraId and the save flag are only recorded.
	 * The result arrives under ACTIVITY_PHOTO_SHOOT.
	 */
	public int PsPhotoShootStartSession(boolean SaveFlag, boolean IsFrontCamera)
	{
		mPsPhotoSave = SaveFlag;
		/* init variables */
		mPsPhotoSignal = false;
		mPsPhotoCanceled = false;
		
		mPsPhotoImagePath = PsPhotoCreateImagePath();
		
		Intent intent = new Intent();
		
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);		// set intent's activity to MediaStore.ACTION_IMAGE_CAPTURE
		intent.addCategory(Intent.CATEGORY_DEFAULT);		// start system camera
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPsPhotoImagePath)));		// image output file name
		// Passes 1 when a front camera is asked for, 0 otherwise.
		intent.putExtra("android.intent.extras.CAMERA_FACING", IsFrontCamera ? 1 : 0);		// camera facing
		
		startActivityForResult(intent, ACTIVITY_PHOTO_SHOOT);

		return 0;
	}
	
	/**
	 * Only raises the signal; the canceled flag and the path keep their values.
	 */
	public int PsPhotoShootEndSession()
	{
		mPsPhotoSignal = true;
		
		return 0;
	}
	
	public int PsPhotoFlushPictureData()
	{
		return 0;
	}
	
	public int PsPhotoGetSignal()
	{
		int signal;
		
		if (mPsPhotoSignal)
		{
			signal = 1;
		}
		else
		{
			signal = 0;
		}

		return signal;
	}
	
	/**
	 * After a shot this is the planned output file. After a pick it is the media store DATA path
	 * of the chosen image.
	 */
	public String PsPhotoGetImagePath()
	{
		return (mPsPhotoImagePath);
	}
	
	public int PsPhotoIsCanceled()
	{
		int canceled;
		
		if (mPsPhotoCanceled)
		{
			canceled = 1;
		}
		else
		{
			canceled = 0;
		}

		return canceled;
	}
	
	/*** END Photo Shoot ***/

	/*** BEG Util ***/
	
	private HashMap<String, Long> mProcMemInfoMap = new HashMap<String, Long>();
	
	/**
	 * Reads a key starting at cur[0], dropping spaces and stopping at ':' or NUL. cur[0] is left
	 * on the stopping byte, so the size parser starts right there. For "MemTotal:  2048000 kB" it
	 * returns "MemTotal".
	 */
	private String getProcMemInfoName(byte[] buf, int[] cur)
	{
		int i;
		String str = "";
		
		for (i = cur[0]; i < buf.length; i++) {
			if ((buf[i] == '\0') || (buf[i] == ':')) break;
			
			switch(buf[i]) {
			case ' ':
			case '\0':
				break;
			default:
				str += new String(new byte[] { buf[i] });
			}
		}
		cur[0] = i;
		
		return(str);
	}
	
	/**
	 * Skips ':' and spaces, collects digits, and stops at the first other byte. For ":  2048000
	 * kB" it returns 2048000 and stops at 'k'. A line with no digits gives 0.
	 */
	private long getProcMemInfoSize(byte[] buf, int[] cur)
	{
		int i;
		String str = "";
		
		for (i = cur[0]; i < buf.length; i++) {
			if (('0' <= buf[i]) && (buf[i] <= '9')) str += new String(new byte[] { buf[i] });
			else if ((buf[i] == ':') || (buf[i] == ' ')) {}
			else break;
		}
		cur[0] = i;
		
		long size;
		if (str.length() == 0) size = 0;
		else size = Long.parseLong(str);
		
		return(size);
	}
	
	/**
	 * Rebuilds mProcMemInfoMap from /proc/meminfo, one key and value per line, with values in kB
	 * as the file gives them. On an I/O error the map stays empty, and the memory getters then
	 * report 0.
	 */
	private void parseProcMemInfo()
	{
		mProcMemInfoMap.clear();
		
		FileInputStream fi = null;
		File info = new File("/proc/meminfo");
		
		int len;
		int[] cur = new int[1];
		byte[] buf = new byte[1024];
		
		try {
			fi = new FileInputStream(info);
			// One read of at most 1024 bytes, so only entries within the first 1024 bytes are
			// parsed. If the read returns -1, the loop does not run.
			len = fi.read(buf);
			fi.close();

			for (int i = 0; i < len; ) {
				cur[0] = i;
				String key = getProcMemInfoName(buf, cur);
				long size = getProcMemInfoSize(buf, cur);
				i = cur[0];
				
				if (key.length() > 0) {
					mProcMemInfoMap.put(key, size);
				}
				
				/* skip to the next line */
				while (i < buf.length) {
					// Steps past the rest of the line, including the newline. Bytes beyond len are
					// still zero from the new array, so the NUL test stops the step at the end of
					// the data.
					if ((buf[i++] == '\0') || (buf[i-1] == '\n')) break;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Computes MemTotal minus Cached minus Active from a fresh parse. For example, 2000000 -
	 * 500000 - 700000 gives 800000 kB. It returns 0 and logs a warning when MemTotal, Mapped or
	 * Active is missing.
	 */
	public long getAvailMemoryKB()
	{
		long size;
		
		parseProcMemInfo();
		
		HashMap<String, Long> m = mProcMemInfoMap;
		if (m.containsKey("MemTotal") && m.containsKey("Mapped")
				&& m.containsKey("Active"))
		{
			size = m.get("MemTotal") - m.get("Cached") - m.get("Active");
		}
		else {
			size = 0;
			Log.w(TAG, getCallerLocation() + ": cannot calculate avail memory");
		}
		
		return(size);
	}

	/**
	 * Re-parses /proc/meminfo and returns MemTotal in kB. Both MemTotal and Mapped must be
	 * present; otherwise it returns 0 with a warning.
	 */
	public long getTotalMemoryKB()
	{
		long size;
		
		parseProcMemInfo();
		
		HashMap<String, Long> m = mProcMemInfoMap;
		if (m.containsKey("MemTotal") && m.containsKey("Mapped"))
		{
			size = m.get("MemTotal");
		}
		else {
			size = 0;
			Log.w(TAG, getCallerLocation() + ": cannot calculate total memory");
		}
		
		return(size);
	}

	/**
	 * Returns the whole of /proc/cpuinfo with a newline after each line. Any exception is
	 * swallowed, so the result may be partial or empty.
	 */
	public String getCpuInfoString()
	{
		String info = "";
		String line;
		
		BufferedReader reader;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			while((line = reader.readLine()) != null) {
				info += line + "\n";
			}
			reader.close();
		} catch (Exception e) {
		}
		
		return(info);
	}
	
	/**
	 * Builds one "NAME=value" line per Build field, which native code can log or parse line by
	 * line.
	 */
	public String getSystemString()
	{
		String info = "";
		
		info += String.format("BOARD=%s\n",Build.BOARD);
		info += String.format("BOOTLOADER=%s\n",Build.BOOTLOADER);
		info += String.format("BRAND=%s\n",Build.BRAND);
		info += String.format("CPU_ABI=%s\n",Build.CPU_ABI);
		info += String.format("CPU_ABI2=%s\n",Build.CPU_ABI2);
		info += String.format("DEVICE=%s\n",Build.DEVICE);
		info += String.format("DISPLAY=%s\n",Build.DISPLAY);
		info += String.format("FINGERPRINT=%s\n",Build.FINGERPRINT);
		info += String.format("HARDWARE=%s\n",Build.HARDWARE);
		info += String.format("HOST=%s\n",Build.HOST);
		info += String.format("ID=%s\n",Build.ID);
		info += String.format("MANUFACTURER=%s\n",Build.MANUFACTURER);
		info += String.format("MODEL=%s\n",Build.MODEL);
		info += String.format("PRODUCT=%s\n",Build.PRODUCT);
		info += String.format("RADIO=%s\n",Build.RADIO);
		info += String.format("TAGS=%s\n",Build.TAGS);
		info += String.format("TIME=%s\n",Build.TIME);
		info += String.format("TYPE=%s\n",Build.TYPE);
		info += String.format("UNKNOWN=%s\n",Build.UNKNOWN);
		info += String.format("USER=%s\n",Build.USER);
		
		info += String.format("VERSION.CODENAME=%s\n",Build.VERSION.CODENAME);
		info += String.format("VERSION.INCREMENTAL=%s\n",Build.VERSION.INCREMENTAL);
		info += String.format("VERSION.RELEASE=%s\n",Build.VERSION.RELEASE);
		info += String.format("VERSION.SDK=%s\n",Build.VERSION.SDK);
		info += String.format("VERSION.SDK_INT=%s\n",Build.VERSION.SDK_INT);
		
		return(info);
	}
	
	/*** END Util ***/

	Dialog mEditDialog;
	boolean mEditDialogShowing;
	boolean mEditDialogFinished;
	boolean mEditDialogCanceled;
	boolean mEditDialogModified;
	String mEditDialogText;
	/**
	 * Defaults to 255 characters; native code can change it with SetEditDialogTextMaxLength.
	 */
	int mEditDialogTextMaxLength = 0xff;
	LinearLayout mEditDialogLayout;
	EditText mEditText;
	KeyListener mEditTextDefaultKeyListener;
	Button mEditDialogOkButton;
	Button mEditDialogCancelButton;

	/**
	 * MakeFontBitmap multiplies every requested text size by this factor. mFontAscent is only
	 * stored and handed back to native code.
	 */
	private float mFontScaleFactor = 0.6f;
	private float mFontAscent = 5.0f;

	/**
	 * Static, so isForeground can be read without an instance. onStart sets it and onStop clears
	 * it.
	 */
	private static boolean mIsForeground = false;
	private int mFullScreen; 

	/**
	 * Each listener is built with a reference to this activity when the instance is constructed.
	 */
	final DialogInterface.OnCancelListener mOnEditTextCancelListener		= new EditDialogCancelListener(this);
	final KeyListener mOnEditTextKeyListener							= new EditKeyListener(this);
	final TextWatcher mOnEditTextWatcher								= new EditTextWatcher(this);
	View.OnClickListener mEditDialogOkButtonListener					= new OkClickListener(this);
	View.OnClickListener mEditDialogCancelButtonListener				= new CancelClickListener(this);
	
	/**
	 * Set in onCreate. Every method that starts activities or notifications through it depends on
	 * onCreate having run.
	 */
	static Activity me;
	
	public static Activity getActivity()
	{
		return me;
	}
	
	/*** Native I/O ***/
	
	/* Native I/O functions */
	public static native void onActivityCreated();
	/**
	 * Resolved from the native library that onCreate loads. Calling either one before that load
	 * throws UnsatisfiedLinkError.
	 */
	public static native void onNativeSample();

	/*** BEG Edit Dialog ***/
	
	public void StartEditDialog()
	{
		// A second start while the dialog is showing is ignored. Otherwise the three result flags
		// are reset, and building the dialog is handed to the UI thread because the caller may be
		// a native thread.
		if (mEditDialogShowing) return;
		
		mEditDialogFinished = false;
		mEditDialogCanceled = false;
		mEditDialogModified = false;
		
		me.runOnUiThread(new ShowEditDialogTask(this));
	}
	
	/**
	 * The dialog counts as finished only when it was not canceled. It is dismissed on the UI
	 * thread, and only if it was ever created.
	 */
	public void EndEditDialog()
	{
		mEditDialogShowing = false;
		
		if (!mEditDialogCanceled)	mEditDialogFinished = true;
		
		if (mEditDialog != null)	me.runOnUiThread(new DismissEditDialogTask(this));
	}
	
	public void CancelEditDialog()
	{
		// Setting canceled before EndEditDialog keeps mEditDialogFinished false, so native code
		// can tell a cancel from a confirm.
		mEditDialogCanceled = true;
		EndEditDialog();
	}
	
	public String GetEditDialogText()
	{
		// Reading the text also clears the modified flag, so IsEditDialogModified reports only
		// edits made since the last read.
		mEditDialogModified = false;
		return mEditDialogText;
	}
	
	public void SetEditDialogText(String Text)
	{
		mEditDialogText = Text;
		// The widget is updated only while the dialog is showing. Otherwise the text is only
		// stored.
		if (mEditDialogShowing) {
			mEditText.setText(Text);
		}
	}
	
	public void SetEditDialogTextMaxLength(int MaxLength)
	{
		mEditDialogTextMaxLength = MaxLength;
	}
	
	public boolean IsEditDialogShowing() { return mEditDialogShowing; }
	public boolean IsEditDialogFinished() { return mEditDialogFinished; }
	public boolean IsEditDialogCanceled() { return mEditDialogCanceled; }
	public boolean IsEditDialogModified() { return mEditDialogModified; }
	
	/**
	 * Draws white anti-aliased text into an ARGB bitmap of the given height and returns { width,
	 * height, pixels... }. The pixels are row-major, so the array length is 2 + width*height. The
	 * width is the sum of the glyph advances at textSize * mFontScaleFactor; 40 with the default
	 * 0.6 draws at 24.
	 */
	public int[] MakeFontBitmap(String text, int height, float textSize)
	{
		Paint paint = new Paint();
		paint.setTextSize(mFontScaleFactor * textSize);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		
		Paint.FontMetrics fm = paint.getFontMetrics();
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);

		int x, y;
		int width;
		float widthSum;
		float[] widths;
		
		// Centres the text vertically; ascent is negative. With height 32, ascent -22 and descent
		// 6, y = (32 - (-16)) / 2 = 24.
		y = (int)((height - (fm.descent + fm.ascent)) / 2.0f);

		widths = new float[text.length()];
		paint.getTextWidths(text, widths);

		widthSum = 0;
		for(int i = 0; i < widths.length; i++) {
			widthSum += widths[i];
		}
		width = (int)widthSum;
		
		x = 0;
		// When the advances add up to zero, the ink bounds give the width and the text is shifted
		// left by bounds.left. If that is also zero, as for empty text, a width of 1 keeps
		// createBitmap valid.
		if (width <= 0) {
			x -= bounds.left;
			width = bounds.right - bounds.left;
			if (width <= 0) {
				width = 1;
			}
		}
		
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        canvas.drawText(text, x, y, paint);
        
		/* result = { width, height, pixels... } */
		int[] result;
		result = new int[2 + width*height];
		result[0] = width;
		result[1] = height;
		bitmap.getPixels(result, 2, width, 0, 0, width, height);
		
		// The pixels have already been copied into result, so the bitmap can be freed at once.
		bitmap.recycle();
		
        return result;
	}
	
	public float GetNativeFontScaleFactor()
	{
		return(mFontScaleFactor);
	}
	
	public float GetNativeFontAscent()
	{
		return(mFontAscent);
	}

	public void SetNativeFontScaleFactor(float scale)
	{
		mFontScaleFactor = scale;
	}
	
	public void SetNativeFontAscent(float ascent)
	{
		mFontAscent = ascent;
	}
	
	/*** END Edit Dialog ***/

	@SuppressLint("NewApi")
	public void setFullScreenMode(int sw)
	{
		// Only stores the mode below KitKat. On KitKat and later both modes hide the navigation
		// and status bars; a non-zero mode also adds sticky immersive, and onResume applies it
		// again.
		mFullScreen = sw;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View decorView = getWindow().getDecorView();
			
			if (mFullScreen != 0) {
				decorView.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
			else {
				decorView.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		}
	}
	
	public void setVolumeButtonMode(int sw)
	{
		// When non-zero, the hardware volume keys adjust the music stream while this activity is
		// in front. Otherwise the system chooses the stream.
		if (sw != 0) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		else {
			setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
		}
	}

	@SuppressWarnings("unused")
	public String getObbFile()
	{
		return mObbFile;
	}
	
	@SuppressWarnings("unused")
	public String getCountry()
	{
		return Locale.getDefault().getCountry();
	}
	
	@SuppressWarnings("unused")
	public String getLanguage()
	{
		return Locale.getDefault().getLanguage();
	}
    
	@SuppressWarnings("unused")
	public int getTimeZone()
	{
		// Converts the raw zone offset from milliseconds to minutes, without daylight saving. For
		// example, +9 h = 32400000 ms gives 540, and -5 h gives -300.
		return TimeZone.getDefault().getRawOffset() / 1000 / 60;
	}

	@SuppressWarnings("unused")
	public String getBaseDirectoryPath()
	{
		// The parent of the app's files directory, which is the app's data directory; onCreate
		// looks for native libraries under its "lib" folder.
		return getFilesDir().getParentFile().getAbsolutePath();
	}
	
	@SuppressWarnings("unused")
	public String getStorageDirectoryPath()
	{
		// Only builds the path string; the directory is not created here.
		String path = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + getPackageName() + "/files";
		
		return path;
	}
	
	@SuppressWarnings("unused")
	public int getRotation()
	{
		// Returns a Surface.ROTATION_* value from 0 to 3 for the default display.
		Display display = getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		return rotation;
	}

	@SuppressWarnings("unused")
	public float getDpiX()
	{
		// Physical pixels per inch along X, read from the default display's metrics.
		Display display = getWindowManager().getDefaultDisplay();  
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		return dm.xdpi;
	}
	
	@SuppressWarnings("unused")
	public float getDpiY()
	{
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		return dm.ydpi;
	}

	@SuppressWarnings("unused")
	public float getRefreshRate()
	{
		Display display = getWindowManager().getDefaultDisplay();
		return display.getRefreshRate();
	}

	@SuppressWarnings("unused")
	public int NaNetworkGetReachability()
	{
		// Returns 0 when there is no active network or it is not connected, 1 for Wi-Fi and 2 for
		// mobile. A connected network of any other type leaves the initial -1.
		int[] reachable = { -1 };
		
        ConnectivityManager connMgr = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        
        if (info == null) {
        	reachable[0] = 0;		// offline
        }
        else {
            if (!info.isConnected()) {
            	reachable[0] = 0;		// offline
            }
            else {
            	String type = info.getTypeName();
                if (type.equalsIgnoreCase("WIFI")) {
                	reachable[0] = 1;
                }
                else if (type.equalsIgnoreCase("MOBILE")) {
                	reachable[0] = 2;
                }
            }
        }
		
		return reachable[0];
	}
	
	@SuppressWarnings("unused")
	public String UuidGetString()
	{
		// A random UUID in its 36-character dashed text form, new on every call.
		UUID uuid = UUID.randomUUID();
		String uuid_str = uuid.toString();
		
		return uuid_str;
	}

	/**
	 * Encrypts with AES in CBC mode with PKCS7 padding. The key length picks the AES variant, and
	 * 32 bytes gives AES-256. The output is padded up to the next multiple of 16, so 20 bytes
	 * become 32 and 16 bytes become 32. It returns null after any caught error.
	 */
	@SuppressWarnings("unused")
	public byte[] encryptAES256(byte[] encrypted, byte[] _key)
	{
		byte[] result = null;

		try
		{
	        // The IV is a new 16-byte array left at zero. decryptAES256 builds the same IV, which
	        // is what lets it read this output.
	        byte[] iv = new byte[16];
	        IvParameterSpec ivSpec = new IvParameterSpec(iv) ;
	        
	        SecretKeySpec key = new SecretKeySpec(_key, "AES");
	        
	        Cipher cipher = null;
		    
		        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		        cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec) ;
		        result = cipher.doFinal(encrypted);
		        
	        
		} catch (BadPaddingException e) {
	        e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
	        e.printStackTrace();
		} catch (InvalidKeyException e) {
	        e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
	        e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
		} catch (NoSuchPaddingException e) {
	        e.printStackTrace();
		} catch (java.lang.UnsatisfiedLinkError e) {
	        e.printStackTrace();
		}
		return result;
	}

	/**
	 * The inverse of encryptAES256 with the same key and zero IV. A wrong key or damaged data
	 * usually fails the padding check, which returns null instead of throwing.
	 */
	@SuppressWarnings("unused")
	public byte[] decryptAES256(byte[] decrypted, byte[] _key)
	{
		byte[] result = null;
		
		try {
			byte[] iv = new byte[16];
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			
			SecretKeySpec key = new SecretKeySpec(_key, "AES");
			
			Cipher cipher = null;
			
			cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, ivSpec) ;
			
			result = cipher.doFinal(decrypted);
			
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (java.lang.UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * True between onStart and onStop.
	 */
	public static boolean isForeground()
	{
		return(mIsForeground);
	}

	/**
	 * Passes the result along a fixed chain of optional helper classes, each loaded by name. The
	 * first one whose static handler returns true ends the processing. A missing class or any
	 * exception counts as not handled. Only after that are this class's own request codes checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		boolean handled = false;
		
		try {
			Class<?> c = Class.forName("net.lorvivik.gamecenter.GameCenterManager");
			Method m = c.getMethod("GgcOnActivityResult", Integer.TYPE, Integer.TYPE, Intent.class);
			Boolean result = (Boolean) m.invoke(null, requestCode, resultCode, intent);
			handled = result.booleanValue();
		}
		catch (Exception e) {
		}
		if (handled) return;

		try {
			Class<?> c = Class.forName("net.lorvivik.iab.IabManager");
			Method m = c.getMethod("IabOnActivityResult", Integer.TYPE, Integer.TYPE, Intent.class);
			Boolean result = (Boolean) m.invoke(null, requestCode, resultCode, intent);
			handled = result.booleanValue();
		}
		catch (Exception e) {
		}
		if (handled) return;

		try {
			Class<?> c = Class.forName("net.lorvivik.cloud.CloudManager");
			Method m = c.getMethod("GdcOnActivityResult", Integer.TYPE, Integer.TYPE, Intent.class);
			Boolean result = (Boolean) m.invoke(null, requestCode, resultCode, intent);
			handled = result.booleanValue();
		}
		catch (Exception e) {
		}
		if (handled) return;

		try {
			Class<?> c = Class.forName("net.lorvivik.playhaven.PlayHavenManager");
			Method m = c.getMethod("PlhOnActivityResult", Integer.TYPE, Integer.TYPE, Intent.class);
			Boolean result = (Boolean) m.invoke(null, requestCode, resultCode, intent);
			handled = result.booleanValue();
		}
		catch (Exception e) {
		}
		if (handled) return;

		try {
			Class<?> c = Class.forName("net.lorvivik.tweet.TweetManager");
			Method m = c.getMethod("TwtOnActivityResult", Integer.TYPE, Integer.TYPE, Intent.class);
			Boolean result = (Boolean) m.invoke(null, requestCode, resultCode, intent);
			handled = result.booleanValue();
		}
		catch (Exception e) {
		}
		if (handled) return;

		try {
			Class<?> c = Class.forName("net.lorvivik.facebook.FacebookManager");
			Method m = c.getMethod("FcbOnActivityResult", Integer.TYPE, Integer.TYPE, Intent.class);
			Boolean result = (Boolean) m.invoke(null, requestCode, resultCode, intent);
			handled = result.booleanValue();
		}
		catch (Exception e) {
		}
		if (handled) return;

		try {
			Class<?> c = Class.forName("net.lorvivik.fyber.FyberMovieManager");
			Method m = c.getMethod("FybOnActivityResult", Integer.TYPE, Integer.TYPE, Intent.class);
			Boolean result = (Boolean) m.invoke(null, requestCode, resultCode, intent);
			handled = result.booleanValue();
		}
		catch (Exception e) {
		}
		if (handled) return;

		// Each case raises its signal flag on every path, so a poller waiting in native code is
		// always released once the child activity returns.
		switch (requestCode) {
	    case ACTIVITY_LIBZXING_SCANNER:
	        // A scan counts as a success only when it returns RESULT_OK with extras. Any other
	        // outcome falls through to the canceled path below.
	        if (resultCode == RESULT_OK) {
	            Bundle extras = intent.getExtras();
	            if (extras != null) {
	            	BcBScanData = extras.getString("barcode");
		    		BcBScanSignal = true;
	            	break;
	            }
	        }
	        
        	BcBScanCanceled = true;
    		BcBScanSignal = true;
			break;
		case ACTIVITY_PHOTO_SHOOT:
			/* Photo by system camera */
			if (resultCode == RESULT_OK)
			{
	    		// The photo is written to the path planned in PsPhotoShootStartSession. It is
	    		// added to the media store only when the session asked for saving.
	    		if (mPsPhotoSave) {
	    			PsPhotoRecordContentUri(mPsPhotoImagePath);
	    		}
	        	mPsPhotoSignal = true;
			}
			else
			{
	        	mPsPhotoCanceled = true;
	    		mPsPhotoSignal = true;
			}
			
			break;

		case ACTIVITY_PHOTO_PICKUP:
			/* Photo picked from gallery */
			if (resultCode == RESULT_OK)
			{
				String scheme_tag = "content:";
				
				// Only "content:" URIs are resolved to a file path. Other schemes keep
				// mPsPhotoImagePath unchanged.
				if (intent.getDataString().indexOf(scheme_tag) == 0) {
					Uri photoUri = intent.getData();
					Cursor cursor = getContentResolver().query(photoUri, null, null, null, null);
					cursor.moveToPosition(0);
					// The first row's DATA column holds the file path of the chosen image.
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					mPsPhotoImagePath = path;
					cursor.close();
				}
				
	        	mPsPhotoSignal = true;
			}
			else
			{
	        	mPsPhotoCanceled = true;
	    		mPsPhotoSignal = true;
			}
			
			break;
	    default:
	    	break;
		}
	}
	
	@Override
	public synchronized void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/* Activity initialization */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Allows all disk and network access on the main thread, which onCreate itself needs for
		// reading /proc and library files. It is set before super.onCreate so the native side
		// starts under the same policy.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		super.onCreate(savedInstanceState);
		
		me = this;
		
    	PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
    	// If the screen is off at launch, the activity finishes and the whole process exits before
    	// any other setup.
    	if (pm.isScreenOn() == false)
    	{
    		Log.w(TAG, getCallerLocation() + ": Do not disturb!");
    		finish();
    		System.exit(0);
    		return;
    	}
    	
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mObbFile = bundle.getString("obbFile");
            }
        }
        
        // Clears notifications left from earlier scheduled alerts each time the app starts.
        NtfClearNotification();
		
        // Both calls parse /proc/meminfo and their values are thrown away. Any warning about
        // missing entries is logged here.
        getTotalMemoryKB();
        getAvailMemoryKB();

		mOrientation = MyNativeActivity.this.getResources().getConfiguration().orientation;
		mRotation = this.getRotation();		// set initial value

		PackageManager packageManager = getPackageManager();
		String screenOrientation;
		boolean errorOrientation = false;
        try {
            // Reads the "screenOrientation" string from this activity's manifest meta-data.
            ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
    		screenOrientation = activityInfo.metaData.getString("screenOrientation");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            screenOrientation = null;
        }

        /* force the orientation declared in the manifest meta-data */
        if ((screenOrientation.equals("landscape")) || (screenOrientation.equals("sensorLandscape"))) {
        	if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
        		mOrientation = Configuration.ORIENTATION_LANDSCAPE;
        		errorOrientation = true;
        	}
        }
        else if ((screenOrientation.equals("portrait")) || (screenOrientation.equals("sensorPortrait"))) {
        	if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
        		mOrientation = Configuration.ORIENTATION_PORTRAIT;
        		errorOrientation = true;
        	}
        }

		if (errorOrientation) {
			Log.w(TAG, getCallerLocation() + ": Invalid Orientation!");
		}
		
		// Saved before the adjustment below so the display's own reading stays available.
		mRotationOriginal = mRotation;

		// Uses the Surface constants 0 to 3. In landscape, ROTATION_0 becomes ROTATION_90 and
		// ROTATION_180 becomes ROTATION_270. In portrait, 90 becomes 180 and 270 becomes (3+1)&3 =
		// 0, so the rotation always agrees with mOrientation.
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			if ((mRotation == Surface.ROTATION_0) || (mRotation == Surface.ROTATION_180)) {
				mRotation = (mRotation + 1) & 0x3;		// convert NONE/UP to LEFT/RIGHT
			}
		}
		else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if ((mRotation == Surface.ROTATION_90) || (mRotation == Surface.ROTATION_270)) {
				mRotation = (mRotation + 1) & 0x3;		// convert LEFT/RIGHT to NONE/UP
			}
		}
		
		// Requests sensor portrait or sensor landscape to match the adjusted rotation.
		setOrientation();

        // Each optional helper gets the activity through a static Initialize. A helper that is
        // absent fails inside its own try block, and the others still run.
        try {
			Class<?> c = Class.forName("net.lorvivik.gamecenter.GameCenterManager");
			Method m = c.getMethod("Initialize", Activity.class);
			m.invoke(null, me);
		} catch (Exception e) {
		}
		
        try {
			Class<?> c = Class.forName("net.lorvivik.playhaven.PlayHavenManager");
			Method m = c.getMethod("Initialize", Activity.class);
			m.invoke(null, me);
		} catch (Exception e) {
		}
		
        try {
			Class<?> c = Class.forName("net.lorvivik.cloud.CloudManager");
			Method m = c.getMethod("Initialize", Activity.class);
			m.invoke(null, me);
		} catch (Exception e) {
		}
		
        try {
			Class<?> c = Class.forName("net.lorvivik.iab.IabManager");
			Method m = c.getMethod("Initialize", Activity.class);
			m.invoke(null, me);
		} catch (Exception e) {
		}
		
        try {
			Class<?> c = Class.forName("net.lorvivik.tweet.TweetManager");
			Method m = c.getMethod("Initialize", Activity.class);
			m.invoke(null, me);
		} catch (Exception e) {
		}
		
        try {
			Class<?> c = Class.forName("net.lorvivik.googleanalytics.GoogleAnalyticsManager");
			Method m = c.getMethod("Initialize", Activity.class);
			m.invoke(null, me);
		} catch (Exception e) {
		}
       
        try {
			Class<?> c = Class.forName("net.lorvivik.www.WWWManager");
			Method m = c.getMethod("Initialize", Activity.class);
			m.invoke(null, me);
		} catch (Exception e) {
		}
       
        try {
			Class<?> c = Class.forName("net.lorvivik.webview.WebViewManager");
			Method m = c.getMethod("Initialize", Activity.class);
			m.invoke(null, me);
		} catch (Exception e) {
		}
		
        try {
			Class<?> c = Class.forName("net.lorvivik.facebook.FacebookManager");
			Method m = c.getMethod("Initialize", Activity.class);
			m.invoke(null, me);
		} catch (Exception e) {
		}
		
        try {
			Class<?> c = Class.forName("net.lorvivik.fyber.FyberMovieManager");
			Method m = c.getMethod("Initialize", Activity.class);
			m.invoke(null, me);
		} catch (Exception e) {
		}
		
        // Starts as the plain name, so the error message has a name even if nothing was tried.
        String libsearch = new String(LIBNAME);
		try {
			String cpuStr = getCpuInfoString();
			// Looks for the " neon" feature flag in /proc/cpuinfo. When it is found, the loop
			// tries "main-neon" first and then "main"; otherwise it tries only "main".
			boolean useNeon = cpuStr.contains(" neon");
			
			/* prefer the NEON build, fall back to the plain one */
			for (int neon = (useNeon ? 1 : 0); neon >= 0; neon--) {
				libsearch = LIBNAME + (neon != 0 ? "-neon" : "");
				// The file check avoids calling loadLibrary for a variant that is not installed.
				File file = new File(getBaseDirectoryPath() + "/lib/lib" + libsearch + ".so");
				if (file.isFile()) {
					System.loadLibrary(libsearch);
					// Native entry points run only after a successful load, onNativeSample first
					// and then onActivityCreated.
					onNativeSample();
					onActivityCreated();
					break;
				}
				
				// A missing neon build is tried again silently with the plain one. Only a missing
				// plain build is logged.
				if (neon == 0) {
					Log.e(TAG, getCallerLocation() + ": not exist [" + file + "]");
				}
			}
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, getCallerLocation() + ": cannot load [lib" + libsearch + ".so]");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy()
	{
	    super.onDestroy();
		
		// Ends the whole process, so no static state, including me, survives into a later launch.
		System.exit(0);
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onRestart()
	{
    	// The orientation and notifications are renewed before the usual restart handling.
    	setOrientation();
		
        NtfClearNotification();
		
		super.onRestart();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume()
	{
		super.onResume();
		
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
        	// Applies the full-screen flags again for non-zero mode. The zero mode is not applied
        	// again here.
        	if (mFullScreen != 0) {
        		getWindow().getDecorView().setSystemUiVisibility(
        				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        	}
        }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart()
	{
	    super.onStart();

	    mIsForeground = true;
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();

        // Tells the optional sign-in helper, if present, to stop ignoring sign-in when the
        // activity leaves the screen.
        try {
			Class<?> c = Class.forName("net.lorvivik.gamecenter.GameCenterManager");
			Method m = c.getMethod("SetIgnoreSignIn", Boolean.TYPE);
			m.invoke(null, false);
		} catch (Exception e) {
		}
		
	    mIsForeground = false;
	}

	/**
	 * ROTATION_0 and ROTATION_180 request sensor portrait, and 90 and 270 request sensor
	 * landscape, so the sensor may flip the screen but not turn it a quarter.
	 */
	public void setOrientation()
	{
			switch (mRotation) {
			case Surface.ROTATION_0:		// port up
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				break;
			case Surface.ROTATION_90:		// port left
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				break;
			case Surface.ROTATION_180:		// port down
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				break;
			case Surface.ROTATION_270:		// port right
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				break;
			}
	}
	
	/*** BEG Notification Alarm ***/
	public int NtfSetTimerAlertByDate(String strDate, String message, String ticker, String sound_action, int sound_flags, int pattern, int ongoing)
	{
		// Parses "yyyy/MM/dd HH:mm:ss" in the default time zone and hands the time to
		// NtfSetTimerAlertByTime. A string that does not parse returns -1 without scheduling
		// anything.
		long time = 0;
		int status = 0;
		
		SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		
		try
		{
			time = simpleFormat.parse(strDate).getTime();
		} catch (java.text.ParseException e)
		{
			e.printStackTrace();
			status = -1;
		}
		
		if (status >= 0) status = NtfSetTimerAlertByTime(time, message, ticker, sound_action, sound_flags, pattern, ongoing);
		
		return status;
	}

	/**
	 * Schedules interval seconds from now; for example, 3600 gives one hour later. It returns the
	 * same code as NtfSetTimerAlertByTime.
	 */
	public int NtfSetTimerAlertBySecond(int interval, String message, String ticker, String sound_action, int sound_flags, int pattern, int ongoing)
	{
		int result;
        Calendar cal = Calendar.getInstance();
        
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.SECOND, interval); // interval sec. later

		result = NtfSetTimerAlertByTime(cal.getTimeInMillis(), message, ticker, sound_action, sound_flags, pattern, ongoing);
		
		return result;
	}
	
	/**
	 * Returns 0 only when AlarmSettings accepts the values and the alarm is scheduled. Otherwise
	 * it returns -1.
	 */
	public int NtfSetTimerAlertByTime(long time, String message, String ticker, String sound_action, int sound_flags, int pattern, int ongoing)
	{
        int result = -1;
		AlarmSettings settings = new AlarmSettings();

		if (settings.setup(time, message, ticker, sound_action, sound_flags, pattern, ongoing)) {
			ReceiveAlarmActivity.scheduleAlarm(me, settings);
			result = 0;
		}
		
		return result;
	}
	
	public int NtfGetTimerAlertFired()
	{
		int fired = 0;
		
		fired = ReceiveAlarmActivity.getSnoozeState(me);

		return fired;
	}
	
	/**
	 * Converts the last firing time from milliseconds to seconds with a fraction; 1500 ms gives
	 * 1.5.
	 */
	public double NtfGetTimerAlertLastFired()
	{
		long fired_time = ReceiveAlarmActivity.getSnoozeTime(me);
		double fired_time_double = fired_time / 1000.0;

		return fired_time_double;
	}
	
	/**
	 * Always returns 0 after clearing the fired state.
	 */
	public int NtfClearTimerAlertFired()
	{
		int result = 0;
		
		ReceiveAlarmActivity.clearSnooze(me);

		return result;
	}
	
	public int NtfClearTimerAlert()
	{
		int result = 0;
		
		ReceiveAlarmActivity.cancelAlarm(me);

		return result;
	}

	public int NtfClearNotification()
	{
		int result = 0;
		
		ReceiveAlarmActivity.cancelNotifications(me);

		return(result);
	}
	/*** END Notification Alarm ***/

	public int ExecApp(String target_pname, String target_cname, String action, String type, String data, String text, String param0, String param1, String param2)
	{
		// Returns 0 once startActivity is called, and -1 when no activity matches the intent. An
		// empty action defaults to the MAIN action.
		int result = 0;

		String empty = new String("");
		String main = new String("android.intent.action.MAIN");
		
		if (action.equals(empty))
		{
			action = main;
		}
		
		/* escape URL */
		String percent_param0 = URLEncoder.encode(param0);
		String percent_param1 = URLEncoder.encode(param1);
		String percent_param2 = URLEncoder.encode(param2);
		// param0 to param2 fill %param1% to %param3% as they are, and the upper-case %PARAM1% to
		// %PARAM3% get the form-encoded version. For example, "a b" gives "a b" and "a+b".
		// Lower-case tokens are replaced first.
		action = action.replace("%param1%", param0).replace("%param2%", param1).replace("%param3%", param2).replace("%PARAM1%", percent_param0).replace("%PARAM2%", percent_param1).replace("%PARAM3%", percent_param2);
		target_pname = target_pname.replace("%param1%", param0).replace("%param2%", param1).replace("%param3%", param2).replace("%PARAM1%", percent_param0).replace("%PARAM2%", percent_param1).replace("%PARAM3%", percent_param2);
		target_cname = target_cname.replace("%param1%", param0).replace("%param2%", param1).replace("%param3%", param2).replace("%PARAM1%", percent_param0).replace("%PARAM2%", percent_param1).replace("%PARAM3%", percent_param2);
		type = type.replace("%param1%", param0).replace("%param2%", param1).replace("%param3%", param2).replace("%PARAM1%", percent_param0).replace("%PARAM2%", percent_param1).replace("%PARAM3%", percent_param2);
		data = data.replace("%param1%", param0).replace("%param2%", param1).replace("%param3%", param2).replace("%PARAM1%", percent_param0).replace("%PARAM2%", percent_param1).replace("%PARAM3%", percent_param2);
		text = text.replace("%param1%", param0).replace("%param2%", param1).replace("%param3%", param2).replace("%PARAM1%", percent_param0).replace("%PARAM2%", percent_param1).replace("%PARAM3%", percent_param2);
		
		try {
			Intent intent = new Intent(action);
			
	        // An empty string means "not set" for every field, so only the fields that were
	        // supplied shape the intent.
	        if (!target_pname.equals(empty)) {
				intent.setPackage(target_pname);		// specify package name
	        }

	        // An explicit class is set only when the package is given too, since setClassName
	        // needs both.
	        if ((!target_pname.equals(empty)) && (!target_cname.equals(empty))) {
				intent.setClassName(target_pname, target_cname);		// specify class name
	        }

	        if (!data.equals(empty)) {
	        	intent.setData(Uri.parse(data));
	        }
	        
	        if (!type.equals(empty)) {
	        	intent.setType(type);
	        }
	        
	        if (!text.equals(empty)) {
	        	intent.putExtra(Intent.EXTRA_TEXT, text);
	        }
	        
	        // Starts the target in a new task, separate from this activity's task.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        
			me.startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			e.printStackTrace();
			// Only ActivityNotFoundException is turned into -1. Other exceptions reach the caller.
			result = -1;
		}
		
		return result;
	}
}
