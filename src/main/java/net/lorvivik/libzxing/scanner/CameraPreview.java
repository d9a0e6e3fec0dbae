/*
 * Shows a camera preview inside a SurfaceView, centred to keep the preview's aspect ratio, and
 * decodes barcodes from the frames on a background worker thread with ZXing. setCamera stores the
 * camera and its preview size. surfaceCreated attaches the display. surfaceChanged starts the
 * preview, hands the camera one frame buffer and starts the worker. onPreviewFrame stores each
 * frame and releases the worker through a latch. The worker decodes the part of the frame under
 * the viewfinder. On success it posts the text to the UI thread and ends; on failure it gives the
 * buffer back to the camera for the next frame. stopPreviewCallback and surfaceDestroyed end the
 * worker, and the synchronized methods share this object's lock with the worker's re-queue step.
 */
package net.lorvivik.libzxing.scanner;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@SuppressWarnings("deprecation")
public class CameraPreview extends ViewGroup implements Camera.AutoFocusCallback, Camera.PreviewCallback, SurfaceHolder.Callback {
    private final static String LOG_TAG = "CameraPreview";    // ログ用
    
    static final Boolean LOG_VERY_VERBOSE = false;
    private final static Boolean LOG_VERBOSE = false;
    private final static Boolean LOG_DEBUG = false;
    static final Boolean LOG_INFO = false;
    /**
     * When true, the preview covers the whole view and overflows it. When false, it fits inside
     * the view. onLayout and the worker's crop both branch on this flag, so the two stay in step.
     */
    static final Boolean FILL_WITH_PREVIEW = false;

    Activity mActivity;
    private SurfaceHolder mHolder;
    private SurfaceView mSurfaceView;
    Camera mCamera; //Camera.open() を実行する前は null
    Camera.Size mPreviewSize;
    /**
     * Volatile because the camera callback thread writes it and the worker thread reads it. It
     * holds the only buffer queued with the camera, so no new frame arrives until the worker
     * re-adds it.
     */
    volatile byte[] mPreviewFrameData;
    private List<Camera.Size> mSupportedPreviewSizes;
    private boolean mAutoFocusMode;

    /**
     * Set by onLayout to the view's own size; the worker uses it to map the viewfinder from screen
     * pixels to frame pixels.
     */
    int mPreviewScreenWidth, mPreviewScreenHeight;

    // プレビュー用
    private boolean mMirrorReverse;
    /**
     * True only between surfaceChanged and stopPreviewCallback; the worker re-queues the buffer
     * only while it holds.
     */
    volatile boolean mReadyPreviewCallback = false;
    private String mLastScanText;
    volatile boolean mTerminateScanThread;
    /**
     * Count of one, so each frame wakes the worker once; the worker swaps in a new latch before it
     * re-queues the buffer.
     */
    CountDownLatch mScanPreviewThreadLatch = new CountDownLatch(1);

    private Handler mAutoFocusHandler = new Handler();

    /**
     * Bitmask of Format flags, read once when each worker starts.
     */
    int mBarcodeFormat;

    /**
     * Worker that waits on the latch for each frame, decodes the cropped region and returns the
     * buffer to the camera on failure. A Thread can be started only once, so surfaceChanged runs
     * this in a new thread whenever the last one has ended.
     */
    private Thread mScanPreviewThread;
    private final Runnable mScanPreview = new Runnable() {
        public void run() {
            if (LOG_VERY_VERBOSE)
                Log.v(LOG_TAG, getCallerTrace() + " - mScanPreviewThread(): start");

            // Read once per worker, so a new preview size needs a new worker, which surfaceChanged
            // starts.
            int prevWidth = mPreviewSize.width;
            int prevHeight = mPreviewSize.height;

            if (LOG_INFO)
                Log.i(LOG_TAG, "mScanPreviewThread(): " + getCallerTrace()
                        + ": mPreviewSize=(" + mPreviewSize.width
                        + "," + mPreviewSize.height + ")"
                        + ", mPreviewScreen=(" + mPreviewScreenWidth
                        + "," + mPreviewScreenHeight + ")");

            // 切り取るrectを決定
            int cropWidth, cropHeight;
            int cropMarginLeft, cropMarginTop;
            boolean isWide;
            View viewFinder = ActivityZxingScanner.getViewFinder();
            switch (ActivityZxingScanner.getMyOrientation()) {
            case Surface.ROTATION_0: //縦画面の場合
            case Surface.ROTATION_180: //縦画面(リバース)の場合
                // プレビュー画像のアスペクト比[cameraheight:camerawidth]と画面の[screenheight:screenwidth]による処理分け
                isWide = (mPreviewSize.width * mPreviewScreenWidth >= mPreviewScreenHeight * mPreviewSize.height);
                if (FILL_WITH_PREVIEW) {
                    if (!isWide) {
                        cropHeight = mPreviewSize.width * viewFinder.getHeight() / mPreviewScreenHeight;
                        cropWidth = cropHeight * viewFinder.getWidth() / viewFinder.getHeight();
                    } else {
                        cropWidth = mPreviewSize.height * viewFinder.getWidth() / mPreviewScreenWidth;
                        cropHeight = cropWidth * viewFinder.getHeight() / viewFinder.getWidth();
                    }
                } else if (isWide) {
                    // With that example and a 600x400 viewfinder, cropWidth = 1280*600/1280 = 600
                    // and cropHeight = 600*400/600 = 400.
                    cropWidth = mPreviewSize.width * viewFinder.getWidth() / mPreviewScreenHeight;
                    cropHeight = cropWidth * viewFinder.getHeight() / viewFinder.getWidth();
                } else {
                    cropHeight = mPreviewSize.height * viewFinder.getHeight() / mPreviewScreenWidth;
                    cropWidth = cropHeight * viewFinder.getWidth() / viewFinder.getHeight();
                }
                // Shrinks the crop to the frame and keeps its ratio. Here cropHeight is measured
                // along the frame's width, and cropWidth along its height.
                if (mPreviewSize.width < cropHeight) {
                    cropWidth = (mPreviewSize.width * cropWidth) / cropHeight;
                    cropHeight = mPreviewSize.width;
                }
                if (mPreviewSize.height < cropWidth) {
                    cropHeight = (mPreviewSize.height * cropHeight) / cropWidth;
                    cropWidth = mPreviewSize.height;
                }
                // Centres the crop. For the example, left = (1280-400)/2 = 440 and top =
                // (720-600)/2 = 60.
                cropMarginLeft = (mPreviewSize.width - cropHeight) / 2;
                cropMarginTop = (mPreviewSize.height - cropWidth) / 2;
                break;
            case Surface.ROTATION_90: //横画面(左が上)の場合
            case Surface.ROTATION_270: //横画面(リバース)の場合
                // プレビューと画面のアスペクト比による処理分け
                isWide = (mPreviewSize.height * mPreviewScreenWidth >= mPreviewScreenHeight * mPreviewSize.width);
                if (FILL_WITH_PREVIEW) {
                    if (!isWide) {
                        cropHeight = mPreviewSize.width * viewFinder.getHeight() / mPreviewScreenHeight;
                        cropWidth = cropHeight * viewFinder.getWidth() / viewFinder.getHeight();
                    } else {
                        cropWidth = mPreviewSize.height * viewFinder.getWidth() / mPreviewScreenWidth;
                        cropHeight = cropWidth * viewFinder.getHeight() / viewFinder.getWidth();
                    }
                } else if (isWide) {
                    cropHeight = mPreviewSize.height * viewFinder.getHeight() / mPreviewScreenHeight;
                    cropWidth = cropHeight * viewFinder.getWidth() / viewFinder.getHeight();
                } else {
                    cropWidth = mPreviewSize.width * viewFinder.getWidth() / mPreviewScreenWidth;
                    cropHeight = cropWidth * viewFinder.getHeight() / viewFinder.getWidth();
                }
                if (mPreviewSize.width < cropWidth) {
                    cropHeight = (mPreviewSize.width * cropHeight) / cropWidth;
                    cropWidth = mPreviewSize.width;
                }
                if (mPreviewSize.height < cropHeight) {
                    cropWidth = (mPreviewSize.height * cropWidth) / cropHeight;
                    cropHeight = mPreviewSize.height;
                }
                cropMarginLeft = (mPreviewSize.width - cropWidth) / 2;
                cropMarginTop = (mPreviewSize.height - cropHeight) / 2;
                break;
            default:
                // An unknown rotation leaves an empty crop at the origin.
                cropMarginLeft = cropMarginTop = cropWidth = cropHeight = 0;
                break;
            };

            if (LOG_INFO)
                Log.i(LOG_TAG, getCallerTrace() + " - mScanPreviewThread(): crop=(" + cropMarginLeft
                        + "," + cropMarginTop + ")-("
                        + (cropMarginLeft + cropWidth) + "," + (cropMarginTop + cropHeight) + ")");


            Reader reader = new MultiFormatReader();

            List<BarcodeFormat> decodeFormats = new ArrayList<>();
            Map<DecodeHintType, Object> prefsHints = new HashMap<>();
            // TRY_HARDER trades speed for accuracy; POSSIBLE_FORMATS limits the reader to the
            // families chosen in mBarcodeFormat.
            prefsHints.put(DecodeHintType.TRY_HARDER, true);
            if ((mBarcodeFormat & Format.FORMAT_QRCODE) != 0)
                decodeFormats.add(BarcodeFormat.QR_CODE);
            if ((mBarcodeFormat & Format.FORMAT_EANCODE) != 0) {
                decodeFormats.add(BarcodeFormat.EAN_13);
                decodeFormats.add(BarcodeFormat.EAN_8);
            }
            if ((mBarcodeFormat & Format.FORMAT_UPCCODE) != 0) {
                decodeFormats.add(BarcodeFormat.UPC_A);
                decodeFormats.add(BarcodeFormat.UPC_E);
            }
            if ((mBarcodeFormat & Format.FORMAT_ITFCODE) != 0) {
                decodeFormats.add(BarcodeFormat.ITF);
            }
            if ((mBarcodeFormat & Format.FORMAT_UNCHECKITFCODE) != 0) {
                decodeFormats.add(BarcodeFormat.ITF_UNCHECK);
            }
            if (decodeFormats != null)
                prefsHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            // One pass per frame: wait, decode the crop, then either deliver the result and stop,
            // or re-queue the buffer.
            while (true) {
                final String stext;
                if (LOG_VERY_VERBOSE)
                    Log.v(LOG_TAG, getCallerTrace() + " - mScanPreviewThread(): waiting");
                try {
                    mScanPreviewThreadLatch.await();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (LOG_VERY_VERBOSE)
                    Log.v(LOG_TAG, getCallerTrace() + " - mScanPreviewThread(): end waiting");
                // Checked after waking, so stopPreviewCallback, which counts the latch down, ends
                // the loop.
                if (mTerminateScanThread)
                    break;
                // Reads the current mPreviewFrameData, which stays unchanged until the buffer is
                // re-queued below.
                PlanarYUVLuminanceSource plainSource = new PlanarYUVLuminanceSource(
                        mPreviewFrameData, prevWidth, prevHeight,
                        cropMarginLeft, cropMarginTop, cropWidth, cropHeight, false);

                switch (ActivityZxingScanner.getMyOrientation()) {
                case Surface.ROTATION_0: //縦画面の場合
                case Surface.ROTATION_180: //縦画面(リバース)の場合
                    plainSource.setRotateCounterClockwiseInCrop(true);
                    break;
                case Surface.ROTATION_90: //横画面(左が上)の場合
                case Surface.ROTATION_270: //横画面(リバース)の場合
                    plainSource.setRotateCounterClockwiseInCrop(false);
                    break;
                }

                BinaryBitmap binaryMap = new BinaryBitmap(new HybridBinarizer(plainSource));
                try {
                    // The decoder throws when no barcode is found, which sends control to the
                    // catch block.
                    Result result = reader.decode(binaryMap, prefsHints);
                    stext = result.getText();
                    if (LOG_INFO)
                        Log.i(LOG_TAG, getCallerTrace() + " - mScanPreviewThread(): read [" + stext + "]");
                    // The callback runs on the UI thread, since this worker thread must not touch
                    // views.
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            ActivityZxingScanner.onScanBarcode(stext);
                        }
                    });
                    // Setting the flag and breaking means the buffer is never re-queued, so no
                    // more frames are delivered after a successful read.
                    mTerminateScanThread = true;
                    break;
                } catch (Exception e) {
                    if (LOG_VERY_VERBOSE)
                        Log.i(LOG_TAG, getCallerTrace() + " - mScanPreviewThread(): cannot read");
                    // A stop that came in during decoding ends the loop without handing the buffer
                    // back.
                    if (mTerminateScanThread)
                        break;
                    // Clears the reader's state between frames.
                    reader.reset();
                    // Under the lock, so surfaceDestroyed can't clear the camera between the
                    // check and its use.
                    synchronized (CameraPreview.this) {
                        if (mReadyPreviewCallback) {
                            // The new latch must exist before the buffer goes back, so the next
                            // onPreviewFrame counts down this latch rather than the spent one.
                            mScanPreviewThreadLatch = new CountDownLatch(1);
                            if (LOG_VERY_VERBOSE)
                                Log.i(LOG_TAG, getCallerTrace() + " - mScanPreviewThread(): addCallbackBuffer()");
                            mCamera.addCallbackBuffer(mPreviewFrameData);
                        }
                    }
                }
            }
            if (LOG_INFO)
                Log.i(LOG_TAG, getCallerTrace() + " - mScanPreviewThread(): end");
        }
    };

    @SuppressWarnings("deprecation")
    public CameraPreview(Activity context) {
        super(context);

        mActivity = context;
        if (LOG_VERBOSE)
            Log.v(LOG_TAG, getCallerTrace() + ": start");

        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView);
        mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        if (LOG_VERBOSE)
            Log.v(LOG_TAG, getCallerTrace() + ": end");
    }

    /**
     * Builds "File(line): method()" for the method that called this one, for log messages. Index 0
     * is this method itself, so the walk starts at 1. It skips frames whose method name contains
     * "$", such as those of the anonymous Runnables.
     */
    static String getCallerTrace() {
        int s=1;
        StackTraceElement[] st = new Exception().getStackTrace();
        for (s=1; st[s].getMethodName().contains("$"); s++)
            ;
        return st[s].getFileName() + "(" + st[s].getLineNumber() + "): " + st[s].getMethodName() + "()";
    }

    /**
     * Picks the supported size whose height is nearest the target and returns null for a null
     * list. Example: a target of 720 among heights 480, 720 and 1080 gives 720. On a tie the first
     * size wins, because the test is strict.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        if (LOG_VERBOSE)
            Log.v(LOG_TAG, getCallerTrace() + ": start: w=" + w + ", h=" + h);

        // In landscape, w and h are swapped so that h is the side compared with
        // Camera.Size.height.
        switch (ActivityZxingScanner.getMyOrientation()) {
        case Surface.ROTATION_0: //縦画面の場合
        case Surface.ROTATION_180: //縦画面(リバース)の場合
            break;
        default:
            int tmp = h;
            h = w;
            w = tmp;
            break;
        }
        double targetRatio = (double) h / w;
        if (sizes == null)
            return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // 高さが最も近いサイズを選ぶ
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        if (LOG_VERBOSE)
            Log.v(LOG_TAG, getCallerTrace() + ": end: optimalSize=" + optimalSize);
        return optimalSize;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (LOG_VERBOSE)
            Log.v(LOG_TAG, getCallerTrace() + ": start: success=" + success);

        Runnable doAutoFocus = new Runnable() {
            public void run() {
                if (mCamera != null)
                    mCamera.autoFocus(CameraPreview.this);
            }
        };
        final long AUTOFOCUS_INTERVAL_MSEC = 5000;
        mAutoFocusHandler.postDelayed(doAutoFocus, AUTOFOCUS_INTERVAL_MSEC);
    }

    //レイアウトが決まった時に呼び出される
    @SuppressWarnings("deprecation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (LOG_VERBOSE)
            Log.v(LOG_TAG, getCallerTrace() + ": start: changed=" + changed
                + ", l=" + l + ", t=" + t + ", r=" + r + ", b=" + b);

        // Lays out only the SurfaceView, which is the first child, and only when the bounds
        // change.
        if (changed && getChildCount() > 0) {
            final View child = getChildAt(0);

            final int width = r - l;
            final int height = b - t;

            // Stored for the worker's crop maths.
            mPreviewScreenWidth = width;
            mPreviewScreenHeight = height;

            int previewWidth = width;
            int previewHeight = height;

            // Before setCamera supplies a size, the view's own size stands in, so the child simply
            // fills the view.
            if (mPreviewSize != null) {
                previewWidth = mPreviewSize.width;
                previewHeight = mPreviewSize.height;
            }

            //縦横にあわせて，previewWidth, previewHeightを変換
            switch (ActivityZxingScanner.getMyOrientation()) {
            case Surface.ROTATION_0: //縦画面の場合
            case Surface.ROTATION_180: //縦画面(リバース)の場合
                break;
            default: //横画面の場合
                int tmp = previewWidth;
                previewWidth = previewHeight;
                previewHeight = tmp;
                break;
            }

            // プレビュー画像とスクリーンの比で処理をわける
            if (FILL_WITH_PREVIEW) {
                if (width * previewWidth < height * previewHeight) {
                    final int scaledChildWidth = previewHeight * height / previewWidth;
                    if (LOG_VERBOSE)
                        Log.v(LOG_TAG, getCallerTrace() + String.format(": child.layout(l=%d, t=%d, r=%d, b=%d)",
                                (width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height));
                    child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
                } else {
                    final int scaledChildHeight = previewWidth * width / previewHeight;
                    if (LOG_VERBOSE)
                        Log.v(LOG_TAG, getCallerTrace()
                            + String.format(": child.layout(l=%d, t=%d, r=%d, b=%d)",
                                0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2));
                    child.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
                }
            } else {
                // Fit mode. Example: view 1080x2160 and preview 1280x720 give 1080*1280 <
                // 2160*720. The else branch then computes scaledChildHeight = 1280*1080/720 = 1920
                // and lays out (0,120)-(1080,2040), leaving bands above and below.
                if (width * previewWidth >= height * previewHeight) {
                    final int scaledChildWidth = previewHeight * height / previewWidth;
                    if (LOG_VERBOSE)
                        Log.v(LOG_TAG, getCallerTrace()
                            + String.format(": child.layout(l=%d, t=%d, r=%d, b=%d)",
                                (width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height));
                    child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
                } else {
                    final int scaledChildHeight = previewWidth * width / previewHeight;
                    if (LOG_VERBOSE)
                        Log.v(LOG_TAG, getCallerTrace()
                            + String.format(": child.layout(l=%d, t=%d, r=%d, b=%d)",
                                0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2));
                    child.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
                }
            }
        }
        if (LOG_VERBOSE)
            Log.v(LOG_TAG, getCallerTrace() + ": end");
    }

    //大きさが決まった時呼び出される
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (LOG_VERBOSE)
            Log.v(LOG_TAG, getCallerTrace() + ": start"
                + ": widthMeasureSpec=" + widthMeasureSpec
                + ", heightMeasureSpec=" + heightMeasureSpec);

        // No children are measured here, because onLayout places the surface directly.
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        if (LOG_VERBOSE)
            Log.v(LOG_TAG, getCallerTrace() + ": end");
    }

    @Override
    public synchronized void onPreviewFrame(byte[] data, Camera camera) {
        if (LOG_VERY_VERBOSE)
            Log.v(LOG_TAG, getCallerTrace() + ": start");
        mPreviewFrameData = data;
        mScanPreviewThreadLatch.countDown();

        if (LOG_VERY_VERBOSE)
            Log.v(LOG_TAG, getCallerTrace() + ": end");
    }

    @SuppressWarnings("deprecation")
    void setAutoFocus(boolean sw) {
        if (LOG_VERBOSE)
            Log.v(LOG_TAG, getCallerTrace() + ": start: sw=" + sw);
        try {
            mAutoFocusMode = sw;
            if (mAutoFocusMode)
                mCamera.autoFocus(this);
            else {
                mCamera.cancelAutoFocus();
                // Drops the reschedule that onAutoFocus may have queued, so focusing really stops.
                mAutoFocusHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBarcodeFormat(int format) {
        // FORMAT_ALL (0) widens to 0x1F, all five flags. Other values are kept as given, so QR
        // plus EAN stays 3.
        mBarcodeFormat = (format == Format.FORMAT_ALL) ? 0x1F: format;
    }

    @SuppressWarnings("deprecation")
    public synchronized void setCamera(Camera camera) {
        if (LOG_VERBOSE)
            Log.v(LOG_TAG, getCallerTrace() + ": start");
        stopPreviewCallback();
        mCamera = camera;

        if (mCamera != null) {
            mPreviewSize = mCamera.getParameters().getPreviewSize();
            requestLayout();
        }
        if (LOG_VERBOSE)
            Log.v(LOG_TAG, getCallerTrace() + ": end");
    }

    void setMirrorReverse(boolean sw) {
        mMirrorReverse = sw;
    }

    @SuppressWarnings("deprecation")
    public synchronized void stopPreviewCallback() {
        //カメラをpauseするとき，まずPreviewCallbackによるデータの取出しを止める．
        mReadyPreviewCallback = false;
        mTerminateScanThread = true;
        // Wakes a worker waiting for a frame that will no longer come, so it ends.
        mScanPreviewThreadLatch.countDown();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
            int w, int h) {
        if (LOG_VERBOSE)
            Log.v(LOG_TAG, getCallerTrace() + ": start: format=" + format + ", w=" + w + ", h=" + h);

        // Needs a camera already set through setCamera.
        Camera.Parameters parameters = mCamera.getParameters();

        requestLayout();
        mCamera.setParameters(parameters);

        mCamera.startPreview();

        // プレビュー画面サイズのframeData領域を追加
        int bitsPerPixel = ImageFormat.getBitsPerPixel(parameters.getPreviewFormat());
        Camera.Size previewSize = parameters.getPreviewSize();
        // Buffer for one frame. For a 12-bit format such as NV21 at 1280x720, that is
        // 1280*720*12/8 = 1382400 bytes.
        int bufSize = previewSize.height * previewSize.width * bitsPerPixel / 8;
        mPreviewFrameData = new byte[bufSize];
        // The callback receives only buffers added through addCallbackBuffer, so this single
        // buffer paces delivery to one frame per decode.
        mCamera.setPreviewCallbackWithBuffer(this);
        mCamera.addCallbackBuffer(mPreviewFrameData);

        // プレビュースレッドの初期化等
        mReadyPreviewCallback = true;
        mLastScanText = "";
        mTerminateScanThread = false;
        // Starts a worker, with a new latch, unless the last one is still running.
        if (mScanPreviewThread == null || !mScanPreviewThread.isAlive()) {
            mScanPreviewThreadLatch = new CountDownLatch(1);
            mScanPreviewThread = new Thread(mScanPreview);
            mScanPreviewThread.start();
        }

        if (LOG_VERBOSE)
            Log.v(LOG_TAG, getCallerTrace() + ": end");
    }

    /**
     * Attaches the display only if a camera is already set. An IOException is logged, and the
     * preview then has no display.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if (LOG_VERBOSE)
            Log.v(LOG_TAG, getCallerTrace() + ": start");
        try {
            if (mCamera != null)
                mCamera.setPreviewDisplay(holder);
        } catch (IOException exception) {
            Log.e(LOG_TAG, getCallerTrace() + ": IOException caused by setPreviewDisplay()", exception);
        }
        if (LOG_VERBOSE)
            Log.v(LOG_TAG, getCallerTrace() + ": end");
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        if (LOG_VERBOSE)
            Log.v(LOG_TAG, getCallerTrace() + ": start");
        // Stops the worker before the camera is cleared. The lock keeps the worker's re-queue
        // block from running in between.
        stopPreviewCallback();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera = null;
        }
        if (LOG_VERBOSE)
            Log.v(LOG_TAG, getCallerTrace() + ": end");
    }

}
