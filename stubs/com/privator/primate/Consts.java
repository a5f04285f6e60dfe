// Stand-in for the in-app billing library's constants (see BillingService).
package com.privator.primate;

public class Consts
{
	public enum ResponseCode
	{
		RESULT_OK, RESULT_USER_CANCELED
	}

	public enum PurchaseState
	{
		PURCHASED
	}
}
