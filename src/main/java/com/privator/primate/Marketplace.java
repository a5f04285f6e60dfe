/*
 * Connects a host activity's in-app billing to Unity. The host must call onCreate first: it sets
 * the static instance and the static UnityMessageQueue that the static entry points
 * initiatePurchaseRequest and setCallbackNames depend on. onCreate registers a
 * PrimatePurchaseObserver with ResponseHandler and asks BillingService whether billing is
 * supported. onStart and onStop re-register and unregister that observer, and onDestroy unbinds
 * the service. The observer callbacks log each result, forward purchase state changes and purchase
 * request response codes to Unity as messages, and keep a preference flag so transactions are
 * restored until one restore succeeds.
 */
package com.privator.primate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

public class Marketplace
{
    // Logging and Unity callbacks
    private static final String TAG = "Primate";
    /**
     * Passed as the message name to unityMessageQueue.sendMessage: this one for purchase request
     * responses, the next one for purchase state changes.
     */
    private static final String UNITY_STORE_REQUEST_RESPONSE_FUNC = "OnRequestPurchaseResponse";
    private static final String UNITY_STORE_PURCHASE_STATE_CHANGE_FUNC = "OnPurchaseStateChange";

    // Preferences and settings
    private static final String DB_INITIALIZED = "db_initialized";

    /**
     * Static so the static entry points can reach it; it is null until onCreate runs, so
     * setCallbackNames must be called after onCreate.
     */
    private static UnityMessageQueue unityMessageQueue;
    private Handler mHandler;

    private Activity mActivity = null;

    private BillingService mBillingService;
    private PrimatePurchaseObserver mPurchaseObserver;
    private String mPayloadContents = null;

    /**
     * Set by the most recent onCreate, so if a second Marketplace is created,
     * initiatePurchaseRequest routes purchases through it instead of the first.
     */
    private static Marketplace mInstance;

    public static void initiatePurchaseRequest(String productID)
    {
        // Requires onCreate to have run; before that mInstance is null.
        mInstance.requestPurchase(productID);
    }

    private void requestPurchase(String productID)
    {
        mBillingService.requestPurchase(productID, mPayloadContents);
    }

    private void restoreDatabase()
    {
        // Reads the host activity's private preferences, the same store
        // onRestoreTransactionsResponse writes the flag to.
        SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        if (!initialized) {
            mBillingService.restoreTransactions();
        }
    }

    public static void setCallbackNames(String UnityReceiverName)
    {
        unityMessageQueue.setTargetObject(UnityReceiverName);
    }

    public void onCreate(Activity hostActivity)
    {
        mInstance = this;
        mActivity = hostActivity;
        // A no-argument Handler binds to the calling thread's Looper, so onCreate must run on a
        // thread that has one, normally the UI thread.
        mHandler = new Handler();
        mPurchaseObserver = new PrimatePurchaseObserver(mActivity, mHandler);
        mBillingService = new BillingService();
        // The context must be set before checkBillingSupported below is called on the service.
        mBillingService.setContext(mActivity);
        unityMessageQueue = new UnityMessageQueue();

        // Check if billing is supported.
        ResponseHandler.register(mPurchaseObserver);
        if (!mBillingService.checkBillingSupported())
        {
        }
    }

    public void onDestroy()
    {
        mBillingService.unbind();
    }

    public void onStart()
    {
        // Pairs with onStop; the observer is also registered in onCreate, so a first onStart
        // registers it a second time.
        ResponseHandler.register(mPurchaseObserver);
    }


    public void onStop()
    {
        ResponseHandler.unregister(mPurchaseObserver);
    }

    private class PrimatePurchaseObserver extends PurchaseObserver
    {
        private Activity mActivity;

        public PrimatePurchaseObserver(Activity activity, Handler handler)
        {
            super(activity, handler);
            mActivity = activity;
        }

        @Override
        public void onBillingSupported(boolean supported)
        {
            Log.i(TAG, "supported: " + supported);
            if (supported)
            {
                // Reached each time billing is reported supported; the preference flag keeps a
                // completed restore from being requested again.
                restoreDatabase();
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                                          long purchaseTime, String developerPayload)
        {
            Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
            // The message body is the item id, a space, then the state's string form, e.g.
            // "gem_pack " followed by the state.
            unityMessageQueue.sendMessage(UNITY_STORE_PURCHASE_STATE_CHANGE_FUNC, itemId + " " + purchaseState);
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
        {
            Log.d(TAG, "onRequestPurchaseReponse " + request.mProductId + ": " + responseCode);
            if (responseCode == Consts.ResponseCode.RESULT_OK)
            {
                Log.i(TAG, "purchase was successfully sent to server");
            }
            else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED)
            {
                Log.i(TAG, "user canceled purchase");
            }
            else
            {
                Log.i(TAG, "purchase failed");
            }
            Log.d(TAG, "Sending Unity Message");
            // Sent on every branch above, so Unity receives the response code whether the purchase
            // was sent, canceled or failed.
            unityMessageQueue.sendMessage(UNITY_STORE_REQUEST_RESPONSE_FUNC, responseCode.toString());
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode)
        {
            if (responseCode == Consts.ResponseCode.RESULT_OK)
            {
                Log.d(TAG, "completed RestoreTransactions request");
                // Update the shared preferences so that we don't perform
                // a RestoreTransactions again.
                SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                // commit writes synchronously, so the flag is stored before this callback returns.
                edit.commit();
            }
            else
            {
                // The flag stays false, so the next supported-billing callback requests the
                // restore again.
                Log.d(TAG, "RestoreTransactions error: " + responseCode);
            }
        }
    }
}
