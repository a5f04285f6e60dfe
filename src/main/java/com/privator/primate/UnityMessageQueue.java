/*
 * Every message is a method name plus one string, delivered through UnityPlayer.UnitySendMessage.
 * Naming the target sends the held messages first, and naming another target later only redirects
 * messages sent after that.
 */
package com.privator.primate;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

//! Sends messages to a Unity game object; messages sent before the object is named are held,
//  in order, and sent once it is named.
public class UnityMessageQueue
{
	private String mTargetObject = null;
	private final List<String[]> mHeldMessages = new ArrayList<String[]>();

	public void setTargetObject(String targetObject)
	{
		mTargetObject = targetObject;
		for (String[] held : mHeldMessages)
		{
			UnityPlayer.UnitySendMessage(mTargetObject, held[0], held[1]);
		}
		// Cleared after the loop rather than inside it, since removing from an ArrayList during
		// its for-each loop throws ConcurrentModificationException.
		mHeldMessages.clear();
	}

	public void sendMessage(String method, String message)
	{
		if (mTargetObject == null)
		{
			mHeldMessages.add(new String[] {method, message});
		}
		else
		{
			UnityPlayer.UnitySendMessage(mTargetObject, method, message);
		}
	}
}
