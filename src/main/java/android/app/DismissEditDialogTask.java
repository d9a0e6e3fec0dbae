/*
 * Closes the activity's edit dialog and clears the reference; mEditDialog must be non-null when
 * this runs.
 */
package android.app;

/**
 * 关闭输入框Dialog
 */
class DismissEditDialogTask implements Runnable {

    final MyNativeActivity activity;

    DismissEditDialogTask(MyNativeActivity activity) {
        this.activity = activity;
    }
	@Override
	public void run() {
		this.activity.mEditDialog.dismiss();
		this.activity.mEditDialog = null;
	}

}
