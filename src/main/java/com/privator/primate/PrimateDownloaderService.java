/*
 * Supplies the configuration that the downloader library's DownloaderService asks for: the
 * licensing public key, a salt array, and the class name of the alarm receiver to schedule. The
 * key and the receiver link this service to PrimateDownloaderActivity's setup and to
 * PrimateDownloadAlarmReceiver.
 */
package com.privator.primate;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Minimal client implementation of the DownloaderService from the Downloader library.
 */
public class PrimateDownloaderService extends DownloaderService 
{
    /**
     * Reads the Google Play public key from the string resources.
     */
    @Override
    public String getPublicKey() 
    {
        // Reads Helpers.mResources and resolves the string named google_play_public_key, so it
        // relies on PrimateDownloaderActivity.onCreate having assigned those Helpers statics in
        // the same process.
        return Helpers.mResources.getString(Helpers.getRuntimeResourceIdentifier("google_play_public_key",
                "string"));
    }

    /* (non-Javadoc)
     * @see com.google.android.vending.expansion.downloader.impl.DownloaderService#getSALT()
     */
    @Override
    public byte[] getSALT() 
    {
    	return new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    /* (non-Javadoc)
     * @see com.google.android.vending.expansion.downloader.impl.DownloaderService#getAlarmReceiverClassName()
     */
    @Override
    public String getAlarmReceiverClassName() 
    {
        // Names PrimateDownloadAlarmReceiver, whose onReceive restarts this service class when the
        // download is still required.
        return PrimateDownloadAlarmReceiver.class.getName();
    }
}
