// Stand-in for the Unity engine's UnityPlayer: no engine runs here, so a message meant for a game
// object is written to the log under the tag "Unity", where a run can read it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
