/*
 * Wraps the EditText's original key listener, saved in mEditTextDefaultKeyListener, turning
 * confirm and back keys into the activity's finished and canceled flags. Enter or D-pad center
 * sets finished on key down, while Escape or Back sets canceled on key up; the other half of each
 * press is swallowed. Every other key, plus meta-state and input-type queries, goes to the saved
 * listener, which must be stored before this one is installed.
 */
package android.app;

import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;

/**
 * KeyListener for Dialog's Edit
 */
class EditKeyListener implements KeyListener {
    final MyNativeActivity activity;

    EditKeyListener(MyNativeActivity activity) {
        this.activity = activity;
    }
	@Override
	public void clearMetaKeyState(View widget, Editable content, int state) {
		this.activity.mEditTextDefaultKeyListener.clearMetaKeyState(widget, content, state);
	}
	@Override
	public int getInputType() {
		return this.activity.mEditTextDefaultKeyListener.getInputType();
	}
	@Override
	public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event) {
		// Returning true marks the key as handled, so the default listener never sees Enter,
		// center, Escape or Back.
		boolean ret = true;
		
        switch (keyCode) {
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        	this.activity.mEditDialogFinished = true;
            break;
	    case KeyEvent.KEYCODE_ESCAPE:
	    case KeyEvent.KEYCODE_BACK:
	        break;
        default:
            ret = this.activity.mEditTextDefaultKeyListener.onKeyDown(view, content, keyCode, event);
            break;
        }
        
        return ret;
	}
	@Override
	public boolean onKeyOther(View view, Editable content, KeyEvent event) {
		return this.activity.mEditTextDefaultKeyListener.onKeyOther(view, content, event);
	}
	@Override
	public boolean onKeyUp(View view, Editable content, int keyCode, KeyEvent event) {
		boolean ret = true;
    	
        switch(keyCode)
        {
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            break;
        case KeyEvent.KEYCODE_ESCAPE:
        case KeyEvent.KEYCODE_BACK:
        	this.activity.mEditDialogCanceled = true;
            break;
        default:
            ret = this.activity.mEditTextDefaultKeyListener.onKeyUp(view, content, keyCode, event);
            break;
        }
        
        return ret;
	}
	
}
