/*
 * Prints rather than asserts what each start does. With the file, it shows the hand-off, a file
 * read from the zip, and a name entry and a purchase reaching Unity. Without it, it shows the
 * download screen's status. NAME_ASCENDING runs startWithTheExpansionFile first, because after
 * startWith the letter T sorts before o.
 */
package com.privator.primate;

import static com.privator.primate.AndroidHost.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

//! The start: Android (Robolectric) starts the launcher activity, and in Unity's place this calls
//  the plugin's static methods the way the game's scripts do. Run: mvn -q test -Dtest=StartExample
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartExample
{
	@Test
	public void startWithTheExpansionFile() throws Exception
	{
		// The file has exactly the expected size, so the launcher starts the game instead of
		// downloading.
		writeExpansionFile(xapkSize());
		PrimateDownloaderActivity launcher = Robolectric.buildActivity(PrimateDownloaderActivity.class).setup().get();
		Intent gameIntent = shadowOf(launcher).getNextStartedActivity();
		System.out.println("Launcher started " + gameIntent.getComponent().getClassName() + " with XapkPath " + gameIntent.getStringExtra("XapkPath"));
		PrimateLauncherActivity game = Robolectric.buildActivity(PrimateLauncherActivity.class, gameIntent).setup().get();

		ApkReader.open(game.getIntent().getStringExtra("XapkPath"));
		System.out.println("hello.txt from the expansion file: " + new String(ApkReader.getFileBytes("hello.txt"), UTF_8));

		ForcedKeyboardManager.Start(12, "NameEntry", "OnNameEntered");
		ForcedKeyboardManager.NewEntry();
		EditText field = game.findViewById(4098235);
		field.setText("Player One");
		// There is no idle here: the one after the purchase request runs the queued work for both
		// the name and the store.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

		Marketplace.setCallbackNames("Store");
		Marketplace.initiatePurchaseRequest("gem_pack");
		idle();
		System.out.println("Unity received: " + unityMessages());
	}

	@Test
	public void startWithoutTheExpansionFile()
	{
		// No expansion file is written in this run, so the launcher starts the download service
		// and binds to it.
		PrimateDownloaderService service = bindDownloaderService();
		PrimateDownloaderActivity launcher = Robolectric.buildActivity(PrimateDownloaderActivity.class).setup().get();
		// The service is run by hand, and after idle its refused licence check puts the unlicensed
		// state on the screen.
		service.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 1);
		idle();
		System.out.println("Download screen shows: " + ((TextView) view(launcher, "statusText")).getText());
	}
}
