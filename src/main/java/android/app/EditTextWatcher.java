package android.app;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher for Dialog's Edit: keeps the activity's text in step with what is typed.
 */
class EditTextWatcher implements TextWatcher {
    final MyNativeActivity activity;

    EditTextWatcher(MyNativeActivity activity) {
        this.activity = activity;
    }
	/**
	 * Only afterTextChanged acts; the other callbacks stay empty because the whole text is read
	 * once each change has ended.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Only a change from the held text counts, so ShowEditDialogTask's setText does not;
		// GetEditDialogText clears the modified flag.
		String text = s.toString();
		if (!text.equals(this.activity.mEditDialogText)) {
			this.activity.mEditDialogText = text;
			this.activity.mEditDialogModified = true;
		}
	}
	
}
