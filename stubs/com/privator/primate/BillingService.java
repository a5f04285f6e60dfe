// Stand-in for the in-app billing library and the store behind it. Billing is supported, and the
// store answers unpaid: a purchase request is cancelled by the user. Only a test's own call to
// setAnswerPaid makes it answer paid; paid items are kept, and a restore reports them again.
package com.privator.primate;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class BillingService
{
	private static final String STORE = "billing_stand_in";
	private static final String ANSWER_PAID = "answer_paid";
	private static final String PURCHASED = "purchased";

	public static class RequestPurchase
	{
		public final String mProductId;

		RequestPurchase(String productId)
		{
			mProductId = productId;
		}
	}

	public static class RestoreTransactions
	{
	}

	private Context mContext;

	// For tests only.
	public static void setAnswerPaid(Context context, boolean paid)
	{
		context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().putBoolean(ANSWER_PAID, paid).commit();
	}

	public void setContext(Context context)
	{
		mContext = context;
	}

	public boolean checkBillingSupported()
	{
		ResponseHandler.answer(observer -> observer.onBillingSupported(true));
		return true;
	}

	public boolean requestPurchase(final String productId, final String developerPayload)
	{
		final RequestPurchase request = new RequestPurchase(productId);
		SharedPreferences store = mContext.getSharedPreferences(STORE, Context.MODE_PRIVATE);
		if (!store.getBoolean(ANSWER_PAID, false))
		{
			ResponseHandler.answer(observer -> observer.onRequestPurchaseResponse(request, Consts.ResponseCode.RESULT_USER_CANCELED));
			return true;
		}
		Set<String> purchased = new HashSet<String>(store.getStringSet(PURCHASED, new HashSet<String>()));
		purchased.add(productId);
		store.edit().putStringSet(PURCHASED, purchased).commit();
		ResponseHandler.answer(observer -> observer.onRequestPurchaseResponse(request, Consts.ResponseCode.RESULT_OK));
		ResponseHandler.answer(observer -> observer.onPurchaseStateChange(Consts.PurchaseState.PURCHASED, productId, System.currentTimeMillis(), developerPayload));
		return true;
	}

	public boolean restoreTransactions()
	{
		SharedPreferences store = mContext.getSharedPreferences(STORE, Context.MODE_PRIVATE);
		for (final String itemId : store.getStringSet(PURCHASED, new HashSet<String>()))
		{
			ResponseHandler.answer(observer -> observer.onPurchaseStateChange(Consts.PurchaseState.PURCHASED, itemId, System.currentTimeMillis(), null));
		}
		ResponseHandler.answer(observer -> observer.onRestoreTransactionsResponse(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK));
		return true;
	}

	public void unbind()
	{
	}
}
