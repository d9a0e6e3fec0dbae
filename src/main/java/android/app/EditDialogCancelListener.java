package android.app;

import android.content.DialogInterface;

/**
 * Marks the edit dialog as canceled when it is canceled.
 */
class EditDialogCancelListener implements DialogInterface.OnCancelListener {
    /**
     * The flag is read by the activity, which then closes the dialog as canceled.
     */
    final MyNativeActivity activity;

    EditDialogCancelListener(MyNativeActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
    	this.activity.mEditDialogCanceled = true;
    }
	
}
