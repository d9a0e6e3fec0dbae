/*
 * OK button handler: it only raises the activity's finished flag and does not dismiss the dialog
 * itself.
 */
package android.app;

import android.view.View;

/**
 * Button.OnClickListener that finishes the edit dialog.
 */
class OkClickListener implements View.OnClickListener {
    final MyNativeActivity activity;

    OkClickListener(MyNativeActivity activity) {
        this.activity = activity;
    }
	@Override
	public void onClick(View btn) {
    	this.activity.mEditDialogFinished = true;
	}
	
}
