// Stand-in for the in-app billing library's response handler (see BillingService): keeps the one
// registered observer and hands each answer to it on the observer's Handler.
package com.privator.primate;

import java.util.function.Consumer;

public class ResponseHandler
{
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer)
	{
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer)
	{
		sPurchaseObserver = null;
	}

	// An answer that comes while no observer is registered is lost.
	static synchronized void answer(final Consumer<PurchaseObserver> answer)
	{
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null)
		{
			observer.mHandler.post(() -> answer.accept(observer));
		}
	}
}
