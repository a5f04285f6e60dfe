// Stand-in for the expansion zip library's ZipResourceFile: reads the zip with java.util.zip.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile
{
	public static class ZipEntryRO
	{
		public long mUncompressedLength;
	}

	private final ZipFile mZipFile;

	public ZipResourceFile(String zipFileName) throws IOException
	{
		mZipFile = new ZipFile(zipFileName);
	}

	public ZipEntryRO getEntry(String assetPath)
	{
		ZipEntry zipEntry = mZipFile.getEntry(assetPath);
		if (zipEntry == null)
		{
			return null;
		}
		ZipEntryRO entry = new ZipEntryRO();
		entry.mUncompressedLength = zipEntry.getSize();
		return entry;
	}

	public InputStream getInputStream(String assetPath) throws IOException
	{
		// A missing entry throws NullPointerException here; the library's ZipResourceFile returns
		// null instead.
		return mZipFile.getInputStream(mZipFile.getEntry(assetPath));
	}
}
