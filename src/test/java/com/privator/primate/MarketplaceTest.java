/*
 * Starts the game activity under Robolectric and calls Marketplace's static methods. Each test
 * checks which answers reach Unity before and after the receiver is named, across a restart, and
 * after the activity stops.
 */
package com.privator.primate;

import static com.privator.primate.AndroidHost.*;
import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarketplaceTest
{
	private ActivityController<PrimateLauncherActivity> startGame()
	{
		ActivityController<PrimateLauncherActivity> game = Robolectric.buildActivity(PrimateLauncherActivity.class).setup();
		idle();
		return game;
	}

	@Test
	public void answersReachTheReceiverOnceItIsNamed()
	{
		startGame();
		Marketplace.initiatePurchaseRequest("gem_pack");
		idle();
		// No receiver is named yet, so the answer is held instead of sent; the next assert shows
		// that it was kept.
		assertEquals(List.of(), unityMessages());

		Marketplace.setCallbackNames("Store");
		// Naming the receiver sends the held answer at once, with no idle. Without setAnswerPaid
		// the answer is RESULT_USER_CANCELED.
		assertEquals(List.of("Store.OnRequestPurchaseResponse(RESULT_USER_CANCELED)"), unityMessages());
		Marketplace.initiatePurchaseRequest("gold_pack");
		idle();
		assertEquals(2, unityMessages().size());
	}

	@Test
	public void aPaidPurchaseIsReportedAndPurchasesAreRestoredOnlyOnTheFirstStart()
	{
		ActivityController<PrimateLauncherActivity> first = startGame();
		assertTrue(first.get().getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false));
		BillingService.setAnswerPaid(app(), true);
		Marketplace.setCallbackNames("Store");
		Marketplace.initiatePurchaseRequest("gem_pack");
		idle();
		List<String> paid = List.of("Store.OnRequestPurchaseResponse(RESULT_OK)", "Store.OnPurchaseStateChange(gem_pack PURCHASED)");
		assertEquals(paid, unityMessages());

		// The log still holds the first run's two messages, so equal lists after the restart mean
		// that the second start restored nothing.
		first.pause().stop().destroy();
		startGame();
		Marketplace.setCallbackNames("Store");
		assertEquals(paid, unityMessages());
	}

	@Test
	public void noAnswerReachesTheGameOnceItHasStopped()
	{
		ActivityController<PrimateLauncherActivity> game = startGame();
		Marketplace.setCallbackNames("Store");
		game.pause().stop();
		Marketplace.initiatePurchaseRequest("gem_pack");
		idle();
		assertEquals(List.of(), unityMessages());
	}
}
