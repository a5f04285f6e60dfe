/*
 * Checks the hand-off from the downloader activity to the game once the expansion file has its
 * expected size. It also checks ApkReader's reads from that zip: an entry found, an entry missing,
 * a failed reopen, and a large entry.
 */
package com.privator.primate;

import static com.privator.primate.AndroidHost.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest
{
	private Intent launch()
	{
		PrimateDownloaderActivity launcher = Robolectric.buildActivity(PrimateDownloaderActivity.class).setup().get();
		// With the file already complete, the launcher finishes itself during setup and leaves the
		// game's intent as its next started activity.
		assertTrue(launcher.isFinishing());
		return shadowOf(launcher).getNextStartedActivity();
	}

	@Test
	public void theLauncherStartsTheGameWithTheExpansionFilePath() throws Exception
	{
		File file = writeExpansionFile(xapkSize());
		Intent game = launch();
		assertEquals(PrimateLauncherActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(file.getPath(), game.getStringExtra("XapkPath"));
	}

	@Test
	public void theGameReadsFilesFromTheExpansionFile() throws Exception
	{
		writeExpansionFile(xapkSize());
		PrimateLauncherActivity game = Robolectric.buildActivity(PrimateLauncherActivity.class, launch()).setup().get();
		ApkReader.open(game.getIntent().getStringExtra("XapkPath"));
		assertEquals(HELLO, new String(ApkReader.getFileBytes("hello.txt"), UTF_8));
		// A name that is not in the zip gives an empty array, not null.
		assertEquals(0, ApkReader.getFileBytes("missing.txt").length);

		// Opening a path that does not exist leaves the earlier file in use, as the next line
		// shows.
		ApkReader.open("/no/such/file.obb");
		assertEquals(HELLO, new String(ApkReader.getFileBytes("hello.txt"), UTF_8));
	}

	@Test
	public void aLargeCompressedFileIsReadWhole() throws Exception
	{
		byte[] data = new byte[100000];
		// Seeded random bytes barely compress, and one InputStream.read may return fewer than
		// 100000 bytes, so this catches a reader that stops after a single read.
		new Random(1).nextBytes(data);
		File file = File.createTempFile("large", ".zip");
		Files.write(file.toPath(), zip("large.bin", data, ""));
		ApkReader.open(file.getPath());
		assertArrayEquals(data, ApkReader.getFileBytes("large.bin"));
	}
}
