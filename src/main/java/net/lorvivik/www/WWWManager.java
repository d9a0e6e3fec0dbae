/*
 * Keeps a static table of HTTP request objects keyed by integer handles, and every static call
 * forwards to the object behind its handle. Callers run Initialize with an Activity, get a handle
 * from CreateObject, may set timeout, user agent and debug level, then run a GET, HEAD or POST and
 * read the status, body bytes, packed headers, sizes and last-modified time back by handle. A GET
 * or POST saved to a file can resume: the file's current length becomes a Range request and an
 * ETag kept in a sidecar file becomes If-Range. Cancel sets a volatile flag that the read loops
 * poll, so another thread can stop a running request. An unknown handle gives -1, null or false,
 * or the call does nothing.
 */
package net.lorvivik.www;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WWWManager {
	/**
	 * Set only by Initialize and used only by openBrowser to start the view intent, so OpenBrowser
	 * needs Initialize to have run first.
	 */
	static Activity activity;
	private static final boolean RELEASE = true;
	private static final boolean WwwD = true;
	private static final boolean WwwI = true;
	private static final boolean WwwV = false;
	private static final boolean WwwVV = false;
	/**
	 * All three are false while RELEASE is true, so the start and end logging in Initialize does
	 * not run.
	 */
	private static final Boolean verbose = !RELEASE && true;
	private static final Boolean debug   = !RELEASE && true;
	private static final Boolean info    = !RELEASE && true;

	private static final String TAG = "WWWManager";


	/**
	 * Ids start at 1 and go up with each new object. Initialize releases the objects and resets
	 * the counter.
	 */
	private static int mWWWObjectId = 0;
	/**
	 * Entries are added by CreateObject and removed by ReleaseObject, or all at once by Initialize
	 * after each is disposed.
	 */
	private static HashMap<Integer, WWWObject> mWWWObjectMap = new HashMap<Integer, WWWObject>();

	/**
	 * Only sets a request flag; a running read loop sees it after its next chunk. Each do*Method
	 * clears the flag when it starts, so a Cancel issued before a request begins has no effect on
	 * it.
	 */
	public static void Cancel(int WWWObjectId)
	{
		if (mWWWObjectMap.containsKey(WWWObjectId)) {
			WWWObject wwwObject = mWWWObjectMap.get(WWWObjectId);
			wwwObject.Cancel();
		}
	}

	/**
	 * Handles count up from 1 and are not reused on release; only Initialize sets the counter back
	 * to 0.
	 */
	public static int CreateObject()
	{
		mWWWObjectId++;
		WWWObject wwwObject = new WWWObject();
		mWWWObjectMap.put(mWWWObjectId, wwwObject);
		return mWWWObjectId;
	}

	/**
	 * True only after a read loop stopped because of Cancel during the last request.
	 */
	public static boolean GetCanceled(int WWWObjectId)
	{
		if (!mWWWObjectMap.containsKey(WWWObjectId)) return false;
		WWWObject wwwObject = mWWWObjectMap.get(WWWObjectId);
		return wwwObject.getCanceled();
	}

	public static byte[] GetData(int WWWObjectId)
	{
		if (!mWWWObjectMap.containsKey(WWWObjectId)) return null;
		WWWObject wwwObject = mWWWObjectMap.get(WWWObjectId);
		return wwwObject.getData();
	}

	/**
	 * Grows chunk by chunk while a request runs, so another thread can poll it for progress.
	 */
	public static long GetDownloadSize(int WWWObjectId)
	{
		if (!mWWWObjectMap.containsKey(WWWObjectId)) return -1;
		WWWObject wwwObject = mWWWObjectMap.get(WWWObjectId);
		return wwwObject.getDownloadSize();
	}

	public static byte[] GetHeader(int WWWObjectId)
	{
		if (!mWWWObjectMap.containsKey(WWWObjectId)) return null;
		WWWObject wwwObject = mWWWObjectMap.get(WWWObjectId);
		return wwwObject.getHeader();
	}

	public static long GetLastModified(int WWWObjectId)
	{
		if (!mWWWObjectMap.containsKey(WWWObjectId)) return -1;
		WWWObject wwwObject = mWWWObjectMap.get(WWWObjectId);
		return wwwObject.getLastModified();
	}

	/**
	 * An empty strFile keeps the body in memory for GetData, and a non-empty one appends it to
	 * that file; strFile must not be null, because its length is read. Returns the HTTP status or
	 * -1.
	 */
	public static int GetMethod(int WWWObjectId, String strURL, String strFile)
	{
		if (!mWWWObjectMap.containsKey(WWWObjectId)) return -1;
		WWWObject wwwObject = mWWWObjectMap.get(WWWObjectId);
		return wwwObject.doGetMethod(strURL, strFile);
	}

	public static long GetSaveSize(int WWWObjectId)
	{
		if (!mWWWObjectMap.containsKey(WWWObjectId)) return -1;
		WWWObject wwwObject = mWWWObjectMap.get(WWWObjectId);
		return wwwObject.getSaveSize();
	}

	public static int GetTimeoutSec(int WWWObjectId)
	{
		if (!mWWWObjectMap.containsKey(WWWObjectId)) return -1;
		WWWObject wwwObject = mWWWObjectMap.get(WWWObjectId);
		return wwwObject.getTimeoutSec();
	}

	public static long GetTotalSize(int WWWObjectId)
	{
		if (!mWWWObjectMap.containsKey(WWWObjectId)) return -1;
		WWWObject wwwObject = mWWWObjectMap.get(WWWObjectId);
		return wwwObject.getTotalSize();
	}

	public static int HeadMethod(int WWWObjectId, String strURL)
	{
		if (!mWWWObjectMap.containsKey(WWWObjectId)) return -1;
		WWWObject wwwObject = mWWWObjectMap.get(WWWObjectId);
		return wwwObject.doHeadMethod(strURL);
	}

	/**
	 * Disposes every live object before clearing the map. Because the counter goes back to 0,
	 * handles issued before this call may later name new objects.
	 */
	public static void Initialize(Activity a)
	{
		if (info) Log.i(TAG, describeCaller() + ": start: a=[" + a + "]");

		WWWManager.activity = a;
		for (WWWObject wwwObject : mWWWObjectMap.values()) {
			wwwObject.dispose();
		}
		mWWWObjectMap.clear();
		mWWWObjectId = 0;
		if (info) Log.i(TAG, describeCaller() + ": end");
	}

	/**
	 * Frame 0 is this method, so the search starts at frame 1, the method that called it, and
	 * moves down past any frame whose method name contains '$'. A call from doGetMethod gives
	 * "WWWManager.java(n): doGetMethod()".
	 */
	static String describeCaller() {
		final StackTraceElement[] ste = new Exception().getStackTrace();
		int depth = 1;
		while (ste[depth].getMethodName().contains("$")) { depth++; };
		return ste[depth].getFileName() + "(" + ste[depth].getLineNumber() + "): " + ste[depth].getMethodName() + "()";
	}

	public static int OpenBrowser(int WWWObjectId, String strURL)
	{
		if (!mWWWObjectMap.containsKey(WWWObjectId)) return -1;
		WWWObject wwwObject = mWWWObjectMap.get(WWWObjectId);
		return wwwObject.openBrowser(strURL);
	}

	/**
	 * strHeaders holds one "Name:Value" pair per line and strData is sent as the request body;
	 * strFile works as in GetMethod.
	 */
	public static int PostMethod(int WWWObjectId, String strURL, String strHeaders, String strData, String strFile)
	{
		if (!mWWWObjectMap.containsKey(WWWObjectId)) return -1;
		WWWObject wwwObject = mWWWObjectMap.get(WWWObjectId);
		return wwwObject.doPostMethod(strURL, strHeaders, strData, strFile);
	}

	/**
	 * Removes the entry before disposing it, so the handle is unknown from then on; returns 0, or
	 * -1 for an unknown handle.
	 */
	public static int ReleaseObject(int WWWObjectId)
	{
		if (!mWWWObjectMap.containsKey(WWWObjectId)) return -1;
		WWWObject wwwObject = mWWWObjectMap.get(WWWObjectId);
		mWWWObjectMap.remove(WWWObjectId);
		wwwObject.dispose();
		return 0;
	}

	public static void SetDebug(int WWWObjectId, int mode)
	{
		if (mWWWObjectMap.containsKey(WWWObjectId)) {
			WWWObject wwwObject = mWWWObjectMap.get(WWWObjectId);
			wwwObject.setDebug(mode);
		}
	}

	/**
	 * Seconds, used for both the connect and the read timeout of later requests.
	 */
	public static void SetTimeoutSec(int WWWObjectId, int nSec)
	{
		if (mWWWObjectMap.containsKey(WWWObjectId)) {
			WWWObject wwwObject = mWWWObjectMap.get(WWWObjectId);
			wwwObject.setTimeoutSec(nSec);
		}
	}

	public static void SetUserAgent(int WWWObjectId, String strUserAgent)
	{
		if (mWWWObjectMap.containsKey(WWWObjectId)) {
			WWWObject wwwObject = mWWWObjectMap.get(WWWObjectId);
			wwwObject.setUserAgent(strUserAgent);
		}
	}

	/**
	 * Holds one handle's settings and the results of its most recent request; each do*Method
	 * resets the result fields before it connects.
	 */
	static class WWWObject {
		/**
		 * Stays -1 when an exception is thrown before the status code is read.
		 */
		private int mmHttpResponse;
		/**
		 * A value of 0 gives HttpURLConnection timeouts of 0, which means wait without limit.
		 */
		private int mmHttpTimeoutSec = 10;
		private String mmHttpUserAgent = null;
		private byte[] mmHttpData;
		private byte[] mmHttpHeader;
		private String mmEtag;

		/**
		 * mmCancel is the stop request from Cancel, and mmCanceled records that a read loop
		 * actually stopped because of it.
		 */
		private volatile boolean mmCancel;
		private volatile boolean mmCanceled;
		/**
		 * Above 0, request steps and each header are logged; at 100 or more, every chunk read is
		 * logged as well.
		 */
		private int mmDebugMode;

		private volatile long mmDownloadSize;
		private volatile long mmSaveSize;
		/**
		 * Set from Content-Length after each request, where -1 means the length is unknown.
		 */
		private volatile long mmTotalSize = -1;
		/**
		 * Seconds since the epoch, because the connection's milliseconds are divided by 1000; 0
		 * when the response has no Last-Modified.
		 */
		private volatile long mmLastModified;

		public WWWObject()
		{
		}

		/**
		 * Collects the stream in 16 KB chunks until read returns -1. On cancel it returns the
		 * bytes gathered so far and sets mmCanceled.
		 */
		private byte[] readInputStreamAll(InputStream in) throws IOException
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final int bufsize = 16384;
			byte[] readbuf = new byte[bufsize];
			int len;
			while ((len = in.read(readbuf)) >= 0) {
				if (mmDebugMode >= 100) {
					Log.i(TAG, WWWManager.describeCaller() + ": add " + len + " bytes");
				}
				// The flag is checked after a chunk has been read, so the chunk that arrives after
				// Cancel is dropped.
				if (! mmCancel) {
					baos.write(readbuf, 0, len);
					mmDownloadSize += len;
				} else {
					mmCanceled = true;
					break;
				}
			}
			return baos.toByteArray();
		}

		/**
		 * Opens the file in append mode so a resumed download extends the partial file. After a
		 * 200 the caller deletes the file first, so the append starts from empty. mmSaveSize grows
		 * from the length already on disk.
		 */
		private void readInputStreamAllToFile(InputStream in, String strSavePath) throws IOException
		{
			File outFile = new File(strSavePath);
			FileOutputStream fos = new FileOutputStream(outFile, true);
			final int bufsize = 16384;
			byte[] readbuf = new byte[bufsize];
			int len;
			while ((len = in.read(readbuf)) >= 0) {
				if (mmDebugMode >= 100) {
					Log.i(TAG, WWWManager.describeCaller() + ": add " + len + " bytes");
				}
				if (! mmCancel) {
					fos.write(readbuf, 0, len);
					mmSaveSize += len;
					mmDownloadSize += len;
				} else {
					mmCanceled = true;
					break;
				}
			}
			fos.close();
		}

		/**
		 * Packs every header into one byte array as UTF-8 key, NUL, value, NUL for each value,
		 * then two more NULs. The null key that HttpURLConnection uses for the status line is
		 * skipped. ETag: "a1" becomes 4+1+4+1+2 = 12 bytes. The first pass sizes the array and the
		 * second copies into it.
		 */
		private void receiveHeader(HttpURLConnection conn) throws UnsupportedEncodingException
		{
			final String enc = "UTF-8";
			byte key_data[];
			byte value_data[];
			int totlen = 0;
			int offset = 0;
			Map<String, List<String>> headers = conn.getHeaderFields();
			for (String key : headers.keySet()) {
				if (key != null) {
					List<String> values = headers.get(key);
					for (String value : values) {
						key_data = key.getBytes(enc);
						value_data = value.getBytes(enc);
						totlen += key_data.length + 1;	// key '\0'
						totlen += value_data.length + 1;	// value '\0'
					}
				}
			}
			// A new byte array is zero-filled, so the copy pass only steps over the NUL slots and
			// never writes them.
			totlen += 2;	// two trailing '\0'
			mmHttpHeader = new byte[totlen];
			for (String key : headers.keySet()) {
				if (key != null) {
					List<String> values = headers.get(key);
					for (String value : values) {
						key_data = key.getBytes(enc);
						value_data = value.getBytes(enc);

						System.arraycopy(key_data, 0, mmHttpHeader, offset, key_data.length);
						offset += key_data.length;
						offset++;		// 1 <= '\0'

						System.arraycopy(value_data, 0, mmHttpHeader, offset, value_data.length);
						offset += value_data.length;
						offset++;		// 1 <= '\0'
						if (mmDebugMode > 0) {
							Log.i(TAG, WWWManager.describeCaller() + ": header: key=[" + key + "], value=[" + value + "]");
						}
					}
				}
			}
		}

		public void Cancel()
		{
			this.mmCancel = true;
		}

		/**
		 * Drops the body, header and user agent; the timeout and debug mode are kept.
		 */
		public void dispose()
		{
			mmHttpData = null;
			mmHttpHeader = null;
			mmHttpUserAgent = null;
		}

		public int doGetMethod(String strURL, String strSavePath)
		{
			HttpURLConnection urlConnection = null;
			if (mmDebugMode > 0) {
				Log.i(TAG, WWWManager.describeCaller() + ": url=[" + strURL + "]");
			}
			boolean isSave = strSavePath.length() > 0;
			int statusCode = -1;
			// Results of the previous request are cleared first, so a request that fails early
			// returns -1 with null data.
			mmCancel = false;
			mmCanceled = false;
			mmDownloadSize = 0;
			mmHttpResponse = statusCode;
			mmHttpData = null;
			mmEtag = "";
			try {
				URL url = new URL(strURL);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoInput(true);
				urlConnection.setConnectTimeout(mmHttpTimeoutSec * 1000);
				urlConnection.setReadTimeout(mmHttpTimeoutSec * 1000);
				if (mmHttpUserAgent != null) {
					urlConnection.setRequestProperty("User-Agent", mmHttpUserAgent);
				}
				// Asks the server to close the connection after this response.
				urlConnection.setRequestProperty("Connection", "close");
				// Resume setup: a 5000-byte file with the sidecar text "xyz" sends Range:
				// bytes=5000- and If-Range: xyz. The server then answers 206 with the rest, or 200
				// with the whole body if the ETag no longer matches.
				if (isSave) {
					try {
						File etagFile = new File(strSavePath + ".etag");
						if (etagFile.exists()) {
							// load etag
							FileInputStream fis = new FileInputStream(etagFile);
							InputStreamReader fisr = new InputStreamReader(fis, "UTF-8");
							BufferedReader br = new BufferedReader(fisr);
							String etag = br.readLine();
							br.close();
							mmEtag = etag;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					File file = new File(strSavePath);
					if (file.exists()) {
						long filesize = file.length();
						mmSaveSize = filesize;
						// An empty file sends no Range, so the server returns the full body.
						if (filesize > 0) {
							urlConnection.setRequestProperty("Range", "bytes=" + filesize + "-");
							if (mmEtag.length() > 0) urlConnection.setRequestProperty("If-Range", mmEtag);
						}
					}
				}
				if (mmDebugMode > 0) {
					Log.i(TAG, WWWManager.describeCaller() + ": connect [" + urlConnection.toString() + "]");
				}
				urlConnection.connect();
				// For error statuses HttpURLConnection throws here, so the catch runs and the
				// method returns -1, not the server's code.
				InputStream in = urlConnection.getInputStream();		// includes implicit connect()
				statusCode = urlConnection.getResponseCode();
				if (mmDebugMode > 0) {
					Log.i(TAG, WWWManager.describeCaller() + ": statuscode=" + statusCode);
				}

				if (mmDebugMode > 0) {
					Log.i(TAG, WWWManager.describeCaller() + ": receive header");
				}
				receiveHeader(urlConnection);
				mmEtag = urlConnection.getHeaderField("ETag");
				if (mmDebugMode > 0) {
					Log.i(TAG, WWWManager.describeCaller() + ": Etag=" + mmEtag);
				}

				// Only the length of this response; for a 206 the second switch below adds the
				// bytes already saved.
				long totalsize = urlConnection.getContentLength();
				if (mmDebugMode > 0) {
					Log.i(TAG, WWWManager.describeCaller() + ": totalsize=" + totalsize);
				}
				mmLastModified = urlConnection.getLastModified() / 1000;
				if (mmDebugMode > 0) {
					Log.i(TAG, WWWManager.describeCaller() + ": lastmodified=" + mmLastModified);
				}
				// Chooses whether to save. A 200 records its ETag in the sidecar and falls
				// through; a 206 keeps saving; any other status sends the body to memory.
				if (isSave) {
					switch (statusCode) {
					case HttpURLConnection.HTTP_OK:
						if (mmEtag != null && mmEtag.length() > 0) {
							try {
								File etagFile = new File(strSavePath + ".etag");

								// save etag
								FileOutputStream fos = new FileOutputStream(etagFile);
								OutputStreamWriter fosw = new OutputStreamWriter(fos, "UTF-8");
								PrintWriter pw = new PrintWriter(fosw);
								pw.print(mmEtag);
								pw.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// fall through
					case HttpURLConnection.HTTP_PARTIAL:
						if (mmDebugMode > 0) {
							Log.i(TAG, WWWManager.describeCaller() + ": save to [" + strSavePath + "]");
						}
						break;
					default:
						isSave = false;
						if (mmDebugMode > 0) {
							Log.v(TAG, WWWManager.describeCaller() + ": statuscode=" + statusCode + ", no save to file");
						}
						break;
					}
				}
				// A 200 carries the whole body, so the partial file is deleted and mmSaveSize set
				// to 0 before the append. A 206 is reported as 200, and the total becomes saved
				// plus remaining: 5000 saved and Content-Length 3000 give 8000.
				if (isSave) {
					switch (statusCode) {
					case HttpURLConnection.HTTP_OK:
						File resumeFile = new File(strSavePath);
						resumeFile.delete();
						mmSaveSize = 0;
						break;
					case HttpURLConnection.HTTP_PARTIAL:
						statusCode = HttpURLConnection.HTTP_OK;
						totalsize = mmSaveSize + totalsize;
						break;
					}
				}
				// Total and status are stored before the body is read, so pollers can see them
				// during the download, and they stay set if the read fails.
				mmTotalSize = totalsize;
				mmHttpResponse = statusCode;
				
				// Logged at every debug level, not only when mmDebugMode is above 0.
				Log.d(TAG, WWWManager.describeCaller() + ": receive data");
				if (isSave) {
					readInputStreamAllToFile(in, strSavePath);
				} else {
					mmHttpData = readInputStreamAll(in);
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (urlConnection != null) urlConnection.disconnect();
			}
			// -1 if an exception came before the status was stored; otherwise the stored status,
			// even if the body read failed afterwards.
			return mmHttpResponse;
		}

		/**
		 * Same steps as doGetMethod without saving or resume headers. Any body is kept in memory,
		 * and mmEtag is not cleared first, only overwritten from the response.
		 */
		public int doHeadMethod(String strURL)
		{
			HttpURLConnection urlConnection = null;
			if (mmDebugMode > 0) {
				Log.i(TAG, WWWManager.describeCaller() + ": url=[" + strURL + "]");
			}
			int statusCode = -1;
			mmCancel = false;
			mmCanceled = false;
			mmDownloadSize = 0;
			mmHttpResponse = statusCode;
			mmHttpData = null;
			try {
				URL url = new URL(strURL);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("HEAD");
				urlConnection.setDoInput(true);
				urlConnection.setConnectTimeout(mmHttpTimeoutSec * 1000);
				urlConnection.setReadTimeout(mmHttpTimeoutSec * 1000);
				if (mmHttpUserAgent != null) {
					urlConnection.setRequestProperty("User-Agent", mmHttpUserAgent);
				}
				urlConnection.setRequestProperty("Connection", "close");
				if (mmDebugMode > 0) {
					Log.i(TAG, WWWManager.describeCaller() + ": connect");
				}	
				urlConnection.connect();
				InputStream in = urlConnection.getInputStream();		// includes implicit connect()
				statusCode = urlConnection.getResponseCode();
				if (mmDebugMode > 0) {
					Log.i(TAG, WWWManager.describeCaller() + ": statuscode=" + statusCode);
				}
				if (mmDebugMode > 0) {
					Log.i(TAG, WWWManager.describeCaller() + ": receive header");
				}
				receiveHeader(urlConnection);
				mmEtag = urlConnection.getHeaderField("ETag");
				if (mmDebugMode > 0) {
					Log.i(TAG, WWWManager.describeCaller() + ": Etag=" + mmEtag);
				}
				long totalsize = urlConnection.getContentLength();
				if (mmDebugMode > 0) {
					Log.i(TAG, WWWManager.describeCaller() + ": totalsize=" + totalsize);
				}			
				mmLastModified = urlConnection.getLastModified() / 1000;

				if (mmDebugMode > 0) {
					Log.i(TAG, WWWManager.describeCaller() + ": lastmodified=" + mmLastModified);
				}
				mmTotalSize = totalsize;
				mmHttpResponse = statusCode;
				Log.d(TAG, WWWManager.describeCaller() + ": receive data");
				mmHttpData = readInputStreamAll(in);

				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (urlConnection != null) urlConnection.disconnect();
			}
			return mmHttpResponse;
		}

		/**
		 * Like doGetMethod, with caller headers and a body sent before the response is read.
		 */
		public int doPostMethod(String strURL, String strHeaders, String strData, String strSavePath)
		{
			HttpURLConnection urlConnection = null;
			if (mmDebugMode > 0) {
				Log.i(TAG, WWWManager.describeCaller() + ": url=[" + strURL + "]");
			}
			boolean isSave = strSavePath.length() > 0;
			int statusCode = -1;
			mmCancel = false;
			mmCanceled = false;
			mmDownloadSize = 0;
			mmHttpResponse = statusCode;
			mmHttpData = null;
			mmEtag = "";
			try {
				URL url = new URL(strURL);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);
				urlConnection.setConnectTimeout(mmHttpTimeoutSec * 1000);
				urlConnection.setReadTimeout(mmHttpTimeoutSec * 1000);
				if (mmHttpUserAgent != null) {
					urlConnection.setRequestProperty("User-Agent", mmHttpUserAgent);
				}
				urlConnection.setRequestProperty("Connection", "close");
				ByteArrayInputStream strin = null;
				InputStreamReader strinr = null;
				BufferedReader strbr = null;
				try {
					// Each line is split on ':'. "Content-Type: text/plain" sets Content-Type to "
					// text/plain", keeping the space. A line without ':' throws, ending the parse,
					// and lines before it stay applied.
					strin = new ByteArrayInputStream(strHeaders.getBytes());
					strinr = new InputStreamReader(strin);
					strbr = new BufferedReader(strinr);
					String strline = null;
					while ((strline = strbr.readLine()) != null) {
						final String elemprop[] = strline.split(":");
						urlConnection.setRequestProperty(elemprop[0], elemprop[1]);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					strbr.close();
					strinr.close();
					strin.close();
				}
				if (isSave) {
					try {
						File etagFile = new File(strSavePath + ".etag");
						if (etagFile.exists()) {
							// load etag
							FileInputStream fis = new FileInputStream(etagFile);
							InputStreamReader fisr = new InputStreamReader(fis, "UTF-8");
							BufferedReader br = new BufferedReader(fisr);
							String etag = br.readLine();
							br.close();
							mmEtag = etag;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					File file = new File(strSavePath);
					if (file.exists()) {
						long filesize = file.length();
						mmSaveSize = filesize;
						if (filesize > 0) {
							urlConnection.setRequestProperty("Range", "bytes=" + filesize + "-");
							if (mmEtag.length() > 0) urlConnection.setRequestProperty("If-Range", mmEtag);
						}
					}
				}
				if (mmDebugMode > 0) {
					Log.i(TAG, WWWManager.describeCaller() + ": connect");
				}
				// Declares the body length in advance so the body is streamed and not buffered. It
				// must come before getOutputStream.
				urlConnection.setFixedLengthStreamingMode(strData.length());
				// getOutputStream sends the request line and headers, so every header, including
				// Range and If-Range, has to be set before this.
				PrintStream strout = new PrintStream(urlConnection.getOutputStream());
				strout.print(strData);
				strout.close();
			
				InputStream in = urlConnection.getInputStream();		// includes implicit connect()
				statusCode = urlConnection.getResponseCode();
				if (mmDebugMode > 0) {
					Log.i(TAG, WWWManager.describeCaller() + ": statuscode=" + statusCode);
				}
				if (mmDebugMode > 0) {
					Log.i(TAG, WWWManager.describeCaller() + ": receive header");
				}
				receiveHeader(urlConnection);
				mmEtag = urlConnection.getHeaderField("ETag");
				if (mmDebugMode > 0) {
					Log.i(TAG, WWWManager.describeCaller() + ": Etag=" + mmEtag);
				}
				long totalsize = urlConnection.getContentLength();
				if (mmDebugMode > 0) {
					Log.i(TAG, WWWManager.describeCaller() + ": totalsize=" + totalsize);
				}			
				mmLastModified = urlConnection.getLastModified() / 1000;
				if (mmDebugMode > 0) {
					Log.i(TAG, WWWManager.describeCaller() + ": lastmodified=" + mmLastModified);
				}
				if (isSave) {
					switch (statusCode) {
					case HttpURLConnection.HTTP_OK:
						if (mmEtag != null && mmEtag.length() > 0) {
							try {
								File etagFile = new File(strSavePath + ".etag");
								// save etag
								FileOutputStream fos = new FileOutputStream(etagFile);
								OutputStreamWriter fosw = new OutputStreamWriter(fos, "UTF-8");
								PrintWriter pw = new PrintWriter(fosw);
								pw.print(mmEtag);
								pw.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// fall through
					case HttpURLConnection.HTTP_PARTIAL:
						if (mmDebugMode > 0) {
							Log.i(TAG, WWWManager.describeCaller() + ": save to [" + strSavePath + "]");
						}
						break;
					default:
						isSave = false;
						if (mmDebugMode > 0) {
							Log.v(TAG, WWWManager.describeCaller() + ": statuscode=" + statusCode + ", no save to file");
						}
						break;
					}
				}
				if (isSave) {
					switch (statusCode) {
					case HttpURLConnection.HTTP_OK:
						File resumeFile = new File(strSavePath);
						resumeFile.delete();
						mmSaveSize = 0;
						break;
					case HttpURLConnection.HTTP_PARTIAL:
						statusCode = HttpURLConnection.HTTP_OK;
						totalsize = mmSaveSize + totalsize;
						break;
					}
				}
				mmTotalSize = totalsize;
				mmHttpResponse = statusCode;
				Log.d(TAG, WWWManager.describeCaller() + ": receive data");
				if (isSave) {
					readInputStreamAllToFile(in, strSavePath);
				} else {
					mmHttpData = readInputStreamAll(in);
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (urlConnection != null) urlConnection.disconnect();
			}
			return mmHttpResponse;
		}

		public boolean getCanceled() {
			return mmCanceled;
		}

		public byte[] getData() {
			return mmHttpData;
		}

		public long getDownloadSize() {
			return mmDownloadSize;
		}

		public byte[] getHeader() {
			return mmHttpHeader;
		}

		public long getLastModified() {
			return mmLastModified;
		}

		public long getSaveSize() {
			return mmSaveSize;
		}

		public int getTimeoutSec() {
			return mmHttpTimeoutSec;
		}

		public long getTotalSize() {
			return mmTotalSize;
		}

		/**
		 * Sends an ACTION_VIEW intent so the system picks an app for the URL; it always returns 0
		 * unless startActivity throws.
		 */
		public int openBrowser(String strURL)
		{
			Intent it = new Intent();
			it.setAction(Intent.ACTION_VIEW);
			it.setData(Uri.parse(strURL));
			WWWManager.activity.startActivity(it);
			return 0;
		}

		public void setDebug(int mode) {
			this.mmDebugMode = mode;
		}

		public void setTimeoutSec(int nSec)
		{
			mmHttpTimeoutSec = nSec;
		}

		public void setUserAgent(String strUserAgent)
		{
			// When null, this code adds no User-Agent header to the request.
			mmHttpUserAgent = strUserAgent;
		}

	}

}
