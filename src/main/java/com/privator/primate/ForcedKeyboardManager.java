package com.privator.primate;

import android.content.Context;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class ForcedKeyboardManager implements View.OnKeyListener  
{
	//! Singleton instance of the TextEdit
	protected static EditText m_editText = null;
	
	//! Singleton instance
	protected static ForcedKeyboardManager m_instance = null;
	
    //! Cache of the name of the C# gameobject we're going to callback on
	protected static String m_objectName = null;
	
    //! Cache of the name of the callback method we'll call on input end
	protected static String m_callbackName = null;
	
    //! Cache of the max length of the editbox (characters)
	protected static int m_maxLength;
	
	//! Initialise the keyboard manager, cache useful values
	public static void Start(int maxInputLength, String gameObjectName, String callbackMethodName)
	{
		// Only the first call caches values; later calls keep the original length and callback
		// names.
		if (m_instance == null)
		{
			m_instance = new ForcedKeyboardManager();
			m_objectName = gameObjectName;
			m_callbackName = callbackMethodName;
			m_maxLength = maxInputLength;
		}
		else
		{
			Log.d("ForcedKeyboardManager", "Start() called more than once!");
		}
	}
	
	//! Called to construct a text entry field using the Android native keyboard
	public static void NewEntry()
	{
		if (m_instance == null)
		{
			Log.d("ForcedKeyboardManager", "NewEntry() called before initialization!");
		}
		else
		{
			m_instance.createForcedEditText();
		}
	}
	
	//! Dismiss any active textbox
	public static void DismissEntry()
	{
		if (m_instance == null)
		{
			Log.d("ForcedKeyboardManager", "DismissEntry() called before initialization!");
		}
		else
		{
			m_instance.destroyForcedEditText();
		}			

	}
	
	//! Get the latest text in the latest entry box
	public static String GetText()
	{
		EditText editText = m_editText;
		if (editText != null)
		{
			// Returns an empty string once the field has been destroyed, since destroying nulls
			// m_editText.
			return editText.getText().toString();
		}
		else
		{
			return "";
		}
	}
	
	//! Shared OnKeyListener trigger-point to end editing
	public static void SubmitName()
	{
		// m_editText is only set after an instance exists, so m_instance is non-null past this
		// check.
		if (m_editText == null)
		{
			Log.d("ForcedKeyboardManager", "SubmitName() called before initialization!");		
		}
		else
		{
			Log.d("ForcedKeyboardManager", "SubmitName()");
			// The text is read and sent on the calling thread; the removal below is posted to the
			// UI thread.
			UnityPlayer.UnitySendMessage(m_objectName, m_callbackName, m_editText.getText().toString());	
			m_instance.destroyForcedEditText();	
		}
	}
	
    //! Create a hidden keyboard input field
	protected void createForcedEditText()
	{
		// Destroy and create are both posted to the UI thread, so the old field is removed before
		// the new one is assigned.
		if (m_editText != null)
		{
			Log.d("ForcedKeyboardManager", "Destroying pre-existing textview before creating new one");
			destroyForcedEditText();
		}
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run()
			{
				Log.d("ForcedKeyboardManager", "Creating textview");
				// EditText subclass that hooks the back key
				m_editText = new ForcedEditText(UnityPlayer.currentActivity);
				m_editText.setOnKeyListener(m_instance);
				InputFilter[] fArray = new InputFilter[1];  
				// Caps the entry at m_maxLength characters; with 12, a thirteenth character is
				// rejected.
				fArray[0] = new InputFilter.LengthFilter(m_maxLength);  
				m_editText.setFilters(fArray);  
				
				// IME_FLAG_NO_EXTRACT_UI keeps the game screen visible
				// instead of a full-screen extract UI.
				m_editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
								
				// A field one pixel high stays out of sight but can still
				// take focus.
				FrameLayout.LayoutParams params = 
						new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, 1);
				UnityPlayer.currentActivity.addContentView(m_editText, params);
				m_editText.setText("");
		        // The field must hold focus before showSoftInput, because the keyboard attaches to
		        // the focused view.
		        m_editText.requestFocus();
		        InputMethodManager imm = (InputMethodManager) UnityPlayer.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.showSoftInput(m_editText, InputMethodManager.SHOW_FORCED);
			}
		});
	}
	
    //! Destroy the hidden keyboard input field
	protected void destroyForcedEditText()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run()
			{
				Log.d("ForcedKeyboardManager", "Destroying textview");
				// The removal can be queued twice, for example by SubmitName followed by
				// DismissEntry.
				if (m_editText != null)
				{
					m_editText.clearFocus();
					InputMethodManager imm = (InputMethodManager) UnityPlayer.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hide the keyboard before removing the view, while the field still has a
					// window token.
					imm.hideSoftInputFromWindow(m_editText.getWindowToken(), 0);				
					((ViewGroup)m_editText.getParent()).removeView(m_editText);
					// Clearing this lets GetText return empty and lets the next create skip the
					// destroy step.
					m_editText = null;
				}
				else
				{
					Log.d("ForcedKeyboardManager", "... but Textview already gone");
				}
			}
		});
	}
	
	//! The enter key submits the entry
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
		{
			SubmitName();
			return true;
		}

		return false;
	}
}
