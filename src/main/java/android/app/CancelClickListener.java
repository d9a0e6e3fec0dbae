/*
 * Cancel button handler: it only raises the activity's canceled flag and does not dismiss the
 * dialog itself.
 */
package android.app;

import android.view.View;

/**
 * Button.OnClickListener that cancels the edit dialog.
 */
class CancelClickListener implements View.OnClickListener {
    final MyNativeActivity activity;

    CancelClickListener(MyNativeActivity activity) {
        this.activity = activity;
    }
	@Override
	public void onClick(View btn) {
    	this.activity.mEditDialogCanceled = true;
	}
	
}
