/*
 * Covers the download screen: the state text, progress fields and panels it shows for given
 * states, its buttons reaching the service or the settings, its unbinding on stop, and a restart
 * of the service by its alarm receiver.
 */
package com.privator.primate;

import static com.privator.primate.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PrimateDownloaderActivityTest
{
	private ActivityController<PrimateDownloaderActivity> controller;
	private PrimateDownloaderActivity activity;

	// Starts the launcher with an expansion file of the wrong size: it starts the download
	// service, which Android then runs, and the screen connects to it.
	@Before
	public void startWithoutTheExpansionFile() throws Exception
	{
		// The file is one byte short, so the size check fails and the download path runs.
		writeExpansionFile(xapkSize() - 1);
		// This is prepared before the activity is built, because the activity binds during setup.
		PrimateDownloaderService service = bindDownloaderService();
		controller = Robolectric.buildActivity(PrimateDownloaderActivity.class).setup();
		activity = controller.get();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(PrimateDownloaderService.class.getName(), started.getComponent().getClassName());
		// Robolectric records a started service without running it, so the test calls
		// onStartCommand itself. Its licence check sets state 15, and idle then delivers that
		// state to the screen.
		service.onStartCommand(started, 0, 1);
		idle();
	}

	private String text(String id)
	{
		return ((TextView) view(activity, id)).getText().toString();
	}

	@Test
	public void theScreenShowsThatTheLicenceWasRefused()
	{
		assertFalse(activity.isFinishing());
		assertEquals(string("state_failed_unlicensed"), text("statusText"));
		assertEquals(string("text_button_resume"), text("pauseButton"));

		controller.pause().stop();
		// Stopping the activity releases its one binding.
		assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void theScreenFollowsProgressAndStates()
	{
		// State 4 picks STATE_STRINGS[3] in Helpers, which is state_downloading.
		activity.onDownloadStateChanged(4);
		assertEquals(string("state_downloading"), text("statusText"));
		// The report is 2 MiB total, 1 MiB done, 90000 ms left and 2.048 bytes per ms. So 2.048 *
		// 1000 / 1024 gives 2.00 KB/s, 90 s prints as 0:01:30, and the bar counts units of 256
		// bytes: 2097152 / 256 = 8192 and 1048576 / 256 = 4096.
		activity.onDownloadProgress(new DownloadProgressInfo(2 * 1048576, 1048576, 90000, 2.048f));
		assertEquals("2.00 KB/s", text("progressAverageSpeed"));
		assertEquals("Time remaining: 0:01:30", text("progressTimeRemaining"));
		assertEquals("50%", text("progressAsPercentage"));
		assertEquals("1.00MB / 2.00MB", text("progressAsFraction"));
		ProgressBar bar = view(activity, "progressBar");
		assertEquals(8192, bar.getMax());
		assertEquals(4096, bar.getProgress());

		// State 9 maps to state_paused_need_cellular_permission and swaps the dashboard for the
		// cellular approval panel.
		activity.onDownloadStateChanged(9);
		assertEquals(string("state_paused_need_cellular_permission"), text("statusText"));
		assertEquals(View.VISIBLE, view(activity, "approveCellular").getVisibility());
		assertEquals(View.GONE, view(activity, "downloaderDashboard").getVisibility());

		// State 5 is completed: the screen finishes and starts the game with the expansion file's
		// path.
		activity.onDownloadStateChanged(5);
		assertTrue(activity.isFinishing());
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(PrimateLauncherActivity.class.getName(), game.getComponent().getClassName());
		assertTrue(game.getStringExtra("XapkPath").endsWith("/Android/obb/com.privator.primate/main.1.com.privator.primate.obb"));
	}

	@Test
	public void theButtonsReachTheServiceAndSettings()
	{
		activity.onDownloadStateChanged(4);
		assertEquals(string("text_button_pause"), text("pauseButton"));
		// Pause goes to the service as a message; the service sets state 7 and sends it back, and
		// idle delivers both messages.
		view(activity, "pauseButton").performClick();
		idle();
		assertEquals(string("state_paused_by_request"), text("statusText"));
		assertEquals(string("text_button_resume"), text("pauseButton"));
		// Resume asks the service to continue. That reruns the refusing licence check, so the
		// state returns to unlicensed.
		view(activity, "pauseButton").performClick();
		idle();
		assertEquals(string("state_failed_unlicensed"), text("statusText"));

		view(activity, "wifiSettingsButton").performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		// State 8, Wi-Fi disabled with cellular permission needed, also shows the panel, and
		// approving hides it.
		activity.onDownloadStateChanged(8);
		assertEquals(View.VISIBLE, view(activity, "approveCellular").getVisibility());
		view(activity, "resumeOverCellular").performClick();
		assertEquals(View.GONE, view(activity, "approveCellular").getVisibility());
	}

	@Test
	public void theAlarmRestartsTheServiceWhichReadsItsOwnSettings() throws Exception
	{
		// Clearing this shows that the service fills Helpers' resources itself in onCreate, since
		// the alarm starts it without the activity.
		Helpers.mResources = null;
		new PrimateDownloadAlarmReceiver().onReceive(app(), new Intent());
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(PrimateDownloaderService.class.getName(), started.getComponent().getClassName());

		PrimateDownloaderService service = Robolectric.buildService(PrimateDownloaderService.class, started).create().startCommand(0, 1).get();
		assertEquals(string("google_play_public_key"), service.getPublicKey());
		// getReceiverInfo throws NameNotFoundException unless the named class is a declared
		// receiver, and that exception fails the test.
		app().getPackageManager().getReceiverInfo(new ComponentName(app(), service.getAlarmReceiverClassName()), 0);
	}
}
