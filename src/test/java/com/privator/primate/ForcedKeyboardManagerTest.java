/*
 * Each test starts the game activity and opens a name entry that reports to
 * NameEntry.OnNameEntered. It then drives the on-screen field by keys or by DismissEntry, and
 * checks what reached Unity and that the field is gone.
 */
package com.privator.primate;

import static com.privator.primate.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForcedKeyboardManagerTest
{
	private PrimateLauncherActivity game;

	@Before
	public void startNameEntry()
	{
		game = Robolectric.buildActivity(PrimateLauncherActivity.class).setup().get();
		// The first argument is the length cap: the back-key test gets the first 12 letters of
		// ABCDEFGHIJKLMNOP, which has 16.
		ForcedKeyboardManager.Start(12, "NameEntry", "OnNameEntered");
		ForcedKeyboardManager.NewEntry();
	}

	private EditText field()
	{
		// The field is looked up afresh each time, so once the entry is removed this returns null,
		// which the tests assert.
		return game.findViewById(4098235);
	}

	@Test
	public void theEnterKeySubmitsTheNameToUnityAndRemovesTheField()
	{
		InputMethodManager imm = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		field().setText("Koko");
		assertEquals("Koko", ForcedKeyboardManager.GetText());

		field().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The send and the removal are checked only after idle runs the main looper's queued work.
		idle();
		assertEquals(List.of("NameEntry.OnNameEntered(Koko)"), unityMessages());
		assertNull(field());
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void theBackKeySubmitsTheNameCutToTheMaximumLength()
	{
		field().setText("ABCDEFGHIJKLMNOP");
		// Back goes through dispatchKeyEventPreIme, the path by which a view sees Back before the
		// soft keyboard takes it.
		field().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(List.of("NameEntry.OnNameEntered(ABCDEFGHIJKL)"), unityMessages());
		assertNull(field());
	}

	@Test
	public void dismissingTheEntryRemovesItWithoutSending()
	{
		field().setText("Koko");
		ForcedKeyboardManager.DismissEntry();
		idle();
		assertNull(field());
		assertEquals("", ForcedKeyboardManager.GetText());
		assertEquals(List.of(), unityMessages());
	}
}
