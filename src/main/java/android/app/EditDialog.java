package android.app;

import android.content.Context;

/**
 * The edit dialog; its buttons and listeners set the activity's flags.
 */
class EditDialog extends Dialog {
    /**
     * activity receives the flags; context only builds the dialog.
     */
    final MyNativeActivity activity;

    EditDialog(MyNativeActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
	
}
