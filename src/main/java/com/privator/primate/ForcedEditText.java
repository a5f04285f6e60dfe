package com.privator.primate;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

// This is a subclass of EditText, just to give us a hook into the
// on-screen keyboard's buttons.
public class ForcedEditText extends EditText 
{
	public ForcedEditText(Context context) 
	{
		super(context);
		// Just give us a known ID
		this.setId(4098235);
		// Telling this EditView to send focus back to itself makes sure
		// that no other UI element handles non-touch input.
		this.setNextFocusDownId(this.getId());
	}

	// The back key submits the entry before the input method sees it;
	// every other key is dispatched directly.
    @Override 
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
    	// Returning true keeps the press from reaching the input method.
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
    		ForcedKeyboardManager.SubmitName();
    		return true;
        }
        else
        {
        	// Normal dispatch runs the OnKeyListener, which is how the enter key reaches
        	// ForcedKeyboardManager.
        	return super.dispatchKeyEvent(event);
        } 
    }
}
