/*
 * Offers the callback registration, lifecycle, rating, event and ad entry points so that callers
 * can make these calls without any effect.
 */
package com.privator.primate;

import android.app.Activity;

//! Empty stub adapter for BFGLib calls; every method does nothing.
public class BFGLibAdapter  
{
	public static void setCallbackNames(String callbackObjectName, String callbackMethodName) 
	{
	}
	
	/**
	 * The lifecycle methods keep no state, so any instance serves, and onStart ignores the
	 * activity it is given.
	 */
	public void onStart(Activity activity) 
	{
	}

	public void onResume() 
	{
	}

	public void onStop() 
	{
	}

	public void onPause() 
	{
	}
	
	public static void ratingOpportunity()
	{
	}
	
	public static void rateGameImmediately()
	{
	}
	
	public static void flurryEvent(String eventString)
	{
	}
	
	public static void showAds()
	{
	}
	
	public static void hideAds()
	{
	}
}
