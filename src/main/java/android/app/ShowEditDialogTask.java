/*
 * Builds and shows the text-entry dialog on behalf of the activity, storing every view it creates
 * in the activity's fields. A horizontal row holds an EditText that takes the spare width, plus
 * fixed-width OK and Cancel buttons wired to the activity's listeners. The EditText starts with
 * mEditDialogText, is capped at mEditDialogTextMaxLength characters and one line, and reports
 * changes and keys through the activity's watcher and key listener. mEditDialogShowing is set once
 * show returns.
 */
package android.app;

import android.text.InputFilter;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 显示输入框Dialog
 */
class ShowEditDialogTask implements Runnable {
    final MyNativeActivity activity;

    ShowEditDialogTask(MyNativeActivity activity) {
        this.activity = activity;
    }
	@Override
	public void run() {
		
		final float scale = this.activity.getResources().getDisplayMetrics().density;
		LinearLayout.LayoutParams lp;
		
		this.activity.mEditDialogLayout = new LinearLayout(MyNativeActivity.me);
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.activity.mEditDialogLayout.setLayoutParams(lp);
		this.activity.mEditDialogLayout.setGravity(Gravity.CENTER);
		this.activity.mEditDialogLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        this.activity.mEditText = new EditText(MyNativeActivity.me);
        // Read before any text is set, this default size in pixels drives both button widths.
        final float textSize = this.activity.mEditText.getTextSize();
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		InputFilter[] fs = new InputFilter[1];
		fs[0] = new InputFilter.LengthFilter(this.activity.mEditDialogTextMaxLength);
		this.activity.mEditText.setFilters(fs);
		this.activity.mEditText.addTextChangedListener(this.activity.mOnEditTextWatcher);
		// The original listener must be saved before it is replaced, because EditKeyListener
		// forwards every unhandled key to it.
		this.activity.mEditTextDefaultKeyListener = this.activity.mEditText.getKeyListener();
		this.activity.mEditText.setKeyListener(this.activity.mOnEditTextKeyListener);
        this.activity.mEditText.setText(this.activity.mEditDialogText);
        // Puts the cursor after the preset text.
        this.activity.mEditText.setSelection(this.activity.mEditDialogText.length());
		this.activity.mEditText.setMaxLines(1);
		this.activity.mEditText.setLayoutParams(lp);
		this.activity.mEditDialogLayout.addView(this.activity.mEditText);
        
        this.activity.mEditDialogOkButton = new Button(MyNativeActivity.me);
        // Width is text size times 8 divided by density; e.g. 42 px text at density 3 gives 112
        // px.
        this.activity.mEditDialogOkButton.setLayoutParams(new LinearLayout.LayoutParams((int)(textSize * 8 / scale), LinearLayout.LayoutParams.WRAP_CONTENT));
        this.activity.mEditDialogOkButton.setText("Ok");
        this.activity.mEditDialogOkButton.setOnClickListener(this.activity.mEditDialogOkButtonListener);
        this.activity.mEditDialogLayout.addView(this.activity.mEditDialogOkButton);
        
        this.activity.mEditDialogCancelButton = new Button(MyNativeActivity.me);
        this.activity.mEditDialogCancelButton.setLayoutParams(new LinearLayout.LayoutParams((int)(textSize * 8 / scale), LinearLayout.LayoutParams.WRAP_CONTENT));
        this.activity.mEditDialogCancelButton.setText("Cancel");
        this.activity.mEditDialogCancelButton.setOnClickListener(this.activity.mEditDialogCancelButtonListener);
        this.activity.mEditDialogLayout.addView(this.activity.mEditDialogCancelButton);
        
        this.activity.mEditDialog = new EditDialog(this.activity, MyNativeActivity.me);
        this.activity.mEditDialog.setContentView(this.activity.mEditDialogLayout);
        this.activity.mEditDialog.setCancelable(false); // 对话框不需要外部取消
        // With setCancelable(false), this listener only runs if cancel is called from code.
        this.activity.mEditDialog.setOnCancelListener(this.activity.mOnEditTextCancelListener);
        this.activity.mEditDialog.show();
        this.activity.mEditDialogShowing = true;
    }
	
}
