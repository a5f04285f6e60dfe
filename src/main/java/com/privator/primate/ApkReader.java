package com.privator.primate;

import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

//! Simple class for getting a copy of a file in the .apk
public class ApkReader
{
	static final String TAG = "apkReader";
	private static ZipResourceFile zipFile = null;

	//! Open the given .apk file for file access - this file could be the
	//  base .apk, or could be an APK expansion file (main or patch).
	public static void open(String path)
	{
		try
		{
			// A failed open leaves any previously opened file in place, so later reads still use
			// it.
			zipFile = new ZipResourceFile(path);			
		}
		catch (IOException e)
		{
			Log.e(TAG, "Failed to open APK: " + e.toString());
		}
	}

	//! Obtain a copy of the given file from the .apk.
	public static byte[] getFileBytes(String filename)
	{
		// Every failure path returns an empty array, never null, so callers cannot tell a missing
		// file from an empty one.
		byte[] bytes;
		if (zipFile == null)
		{
			Log.w(TAG, "Cannot getFileBytes for " + filename + ": No open APK");
			bytes = new byte[0];
		}
		else
		{
			try
			{
				ZipResourceFile.ZipEntryRO entry = zipFile.getEntry(filename);
				if (entry != null)
				{
					InputStream stream = zipFile.getInputStream(filename);
					bytes = new byte[(int)entry.mUncompressedLength];
					new DataInputStream(stream).readFully(bytes);
					stream.close();
				}
				else
				{
					Log.w(TAG, "File '" + filename + "' was not found in the APK");
					bytes = new byte[0];
				}
			}
			catch (IOException e)
			{
				Log.w(TAG, "Failed to read '" + filename + "': " + e.toString());
				bytes = new byte[0];
			}
		}
		
		return bytes;
	}
}
