/*
 * Runs the Unity player activity and passes its lifecycle steps to one Marketplace and one
 * BFGLibAdapter, both made in onCreate. On the way up they are told after the Unity activity's own
 * callback, and on the way down before it. Only the marketplace hears onCreate and onDestroy, and
 * only the adapter hears onResume and onPause.
 */
package com.privator.primate;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

//! The game activity that PrimateDownloaderActivity starts once the expansion file is in place;
//  it hands its lifecycle to the store and to the BFGLib adapter.
public class PrimateLauncherActivity extends UnityPlayerActivity
{
	private Marketplace mMarketplace;
	private BFGLibAdapter mBFGLibAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mMarketplace = new Marketplace();
		mBFGLibAdapter = new BFGLibAdapter();
		mMarketplace.onCreate(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mMarketplace.onStart();
		mBFGLibAdapter.onStart(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mBFGLibAdapter.onResume();
	}

	@Override
	protected void onPause()
	{
		mBFGLibAdapter.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		mMarketplace.onStop();
		mBFGLibAdapter.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		mMarketplace.onDestroy();
		super.onDestroy();
	}
}
