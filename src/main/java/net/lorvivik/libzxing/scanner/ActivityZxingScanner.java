package net.lorvivik.libzxing.scanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scanner screen started by MyNativeActivity.BcBarCodeScanStartSession: a CameraPreview with a
 * view finder, the instruction text and the cancel and macro buttons, all taken from the intent
 * extras. A read barcode comes back as RESULT_OK with the extra "barcode"; cancel and back end it
 * with RESULT_CANCELED.
 */
@SuppressWarnings("deprecation")
public class ActivityZxingScanner extends Activity {
    private final static String LOG_TAG = "ActivityZxingScanner";    // ログ用

    private final static Boolean LOG_VERBOSE = false;

    // The running scanner; CameraPreview reaches it through the static methods below.
    static ActivityZxingScanner me;

    private FrameLayout mLayout;
    private CameraPreview mPreview;
    private View mViewFinder;
    private Camera mCamera;
    private boolean mAutoFocus;

    /**
     * Valid only after onCreate has set me; before that this throws.
     */
    static View getViewFinder() {
        return me.mViewFinder;
    }

    /**
     * One of the Surface.ROTATION_ constants for the current display.
     */
    static int getMyOrientation() {
        return me.getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * The result is set before finish, so the caller gets the text under "barcode" with RESULT_OK.
     */
    static void onScanBarcode(String text) {
        if (LOG_VERBOSE)
            Log.v(LOG_TAG, CameraPreview.getCallerTrace() + ": text=" + text);
        Intent intent = new Intent();
        intent.putExtra("barcode", text);
        me.setResult(RESULT_OK, intent);
        me.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so the static methods reach this instance from the start.
        me = this;
        Intent intent = getIntent();

        mLayout = new FrameLayout(this);

        // The view finder's size is fixed here, since the scan thread scales its crop from it:
        // 3/4 of the screen's short side wide and 1/2 of it tall.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // For example, on a 1080x1920 screen side is 1080 and the finder is 810x540.
        int side = Math.min(dm.widthPixels, dm.heightPixels);
        mViewFinder = new View(this);
        // ARGB with alpha 0x40, so the preview shows through the green tint.
        mViewFinder.setBackgroundColor(0x4000FF00);
        mLayout.addView(mViewFinder, new FrameLayout.LayoutParams(side * 3 / 4, side / 2, Gravity.CENTER));

        TextView instruction = new TextView(this);
        instruction.setText(intent.getStringExtra("InstructionText"));
        mLayout.addView(instruction, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(intent.getStringExtra("CancelButtonText"));
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No result was set, so the scan ends with RESULT_CANCELED.
                finish();
            }
        });
        buttons.addView(cancel);
        Button macro = new Button(this);
        macro.setText(intent.getStringExtra("MacroButtonText"));
        macro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each resume resets this to false, so macro mode lasts only until the next pause.
                mAutoFocus = !mAutoFocus;
                mPreview.setAutoFocus(mAutoFocus);
            }
        });
        buttons.addView(macro);
        mLayout.addView(buttons, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        setContentView(mLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume gets a new preview for the camera it opens.
        mPreview = new CameraPreview(this);
        mPreview.setBarcodeFormat(getIntent().getIntExtra("Format", Format.FORMAT_ALL));
        // Camera.open() opens the first back-facing camera. onPause releases it so other apps can
        // use it.
        mCamera = Camera.open();
        mPreview.setCamera(mCamera);
        mAutoFocus = false;
        // Index 0 puts the preview beneath the finder, the text and the buttons.
        mLayout.addView(mPreview, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview lets go of the camera before it is released.
        mPreview.setCamera(null);
        mLayout.removeView(mPreview);
        mCamera.release();
        mCamera = null;
    }
}
