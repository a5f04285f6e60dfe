// Stand-in for the expansion downloader library (see DownloaderClientMarshaller): finds resources
// by name at run time, names and places the expansion files, and formats the download screen's text.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Helpers
{
	public static Resources mResources;
	public static String mRuntimePackage;

	// The string resource shown for each download state, from state 1 on.
	private static final String[] STATE_STRINGS = {
		"state_idle", "state_fetching_url", "state_connecting", "state_downloading", "state_completed",
		"state_paused_network_unavailable", "state_paused_by_request", "state_paused_wifi_disabled_need_cellular_permission",
		"state_paused_need_cellular_permission", "state_paused_wifi_disabled", "state_paused_need_wifi",
		"state_paused_roaming", "state_paused_network_setup_failure", "state_paused_sdcard_unavailable",
		"state_failed_unlicensed", "state_failed_fetching_url", "state_failed_sdcard_full", "state_failed_cancelled",
		"state_failed"};

	public static int getRuntimeResourceIdentifier(String name, String type)
	{
		return mResources.getIdentifier(name, type, mRuntimePackage);
	}

	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
	{
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	public static String generateSaveFileName(Context c, String fileName)
	{
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName() + File.separator + fileName;
	}

	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch)
	{
		File file = new File(generateSaveFileName(c, fileName));
		if (file.exists())
		{
			if (file.length() == fileSize)
			{
				return true;
			}
			if (deleteFileOnMismatch)
			{
				file.delete();
			}
		}
		return false;
	}

	public static int getDownloaderStringResourceIDFromState(int state)
	{
		// A state outside 1 to 19 throws ArrayIndexOutOfBoundsException here, where the library's
		// version gives its unknown-state string.
		return getRuntimeResourceIdentifier(STATE_STRINGS[state - 1], "string");
	}

	public static String getSpeedString(float bytesPerMillisecond)
	{
		return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
	}

	public static String getTimeRemaining(long durationInMilliseconds)
	{
		long seconds = durationInMilliseconds / 1000;
		return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	public static String getDownloadProgressString(long overallProgress, long overallTotal)
	{
		return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
	}
}
