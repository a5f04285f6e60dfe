// Stand-in for the expansion downloader library's download service (see DownloaderClientMarshaller).
// It answers the client's proxy and keeps its state. What to download is learnt from the store's
// licence server, which cannot be reached here: the licence check's stand-in always refuses.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;

public abstract class DownloaderService extends Service
{
	private static final String TAG = "DownloaderService";
	private static final int STATE_IDLE = 1;
	private static final int STATE_PAUSED_BY_REQUEST = 7;
	private static final int STATE_FAILED_UNLICENSED = 15;

	private int mState = STATE_IDLE;
	private int mFlags;
	private Messenger mClientMessenger;

	private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
					setState(STATE_PAUSED_BY_REQUEST);
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
					checkLicence();
					break;
				case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
					// The flags are kept only for the log line. The library's service stores them
					// and uses them to allow downloads over cellular.
					mFlags = msg.arg1;
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
					mClientMessenger = msg.replyTo;
					setState(mState);
					break;
			}
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The alarm can start the service without the activity, which fills these otherwise.
		Helpers.mResources = getResources();
		Helpers.mRuntimePackage = getPackageName();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		checkLicence();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mServiceMessenger.getBinder();
	}

	// The licence server's stand-in: it refuses every check.
	private void checkLicence()
	{
		Log.i(TAG, "Licence check with a public key of " + getPublicKey().length() + " characters (flags " + mFlags + "): refused");
		setState(STATE_FAILED_UNLICENSED);
	}

	private void setState(int state)
	{
		mState = state;
		if (mClientMessenger != null)
		{
			try
			{
				mClientMessenger.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}
}
