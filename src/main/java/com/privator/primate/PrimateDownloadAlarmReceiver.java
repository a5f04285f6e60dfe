/*
 * Handles the alarm broadcast that PrimateDownloaderService names through
 * getAlarmReceiverClassName, and asks DownloaderClientMarshaller to restart that service when the
 * expansion download still needs to run.
 */
package com.privator.primate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Broadcast receiver that restarts the expansion file download service
 * if a download is still required.
 */
public class PrimateDownloadAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, PrimateDownloaderService.class);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The failure is printed and the broadcast is then dropped without starting the
            // service.
            e.printStackTrace();
        }
    }
}
