/*
 * Implements the Google Play in-app billing flow over the bound IInAppBillingService at API
 * version 3. Initialize registers an activity-result listener and binds the service, whose
 * connection callback fills ms_service. Purchase checks support, requests a buy intent and
 * launches it with REQ_CODE; the outcome arrives in UxPaymentResult, which reports success or
 * failure to the native side. If the buy intent is refused, owned purchases are re-reported
 * instead. Finish consumes a purchase by finding its purchaseToken from the order id.
 */
package com.aldezo.payment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uxpp.common.UxActivity;
import uxpp.common.UxView;

public class UxPaymentForGoogle implements UxPayment.IPayment {
    //------------------------------------------------------------------------------------------
    // Declares
    //------------------------------------------------------------------------------------------
    class UxPaymentResult implements UxActivity.UxActivityResult {
        /**
         * Receives every activity result registered through UxActivity.ms_activityResults, so it
         * filters on REQ_CODE to handle only the buy flow launched by Purchase.
         */
        @Override
        public void OnActivityResult(final int requestCode, final int resultCode, final Intent data) {
            Log.e( "[UX+]", "UxPaymentResult.OnActivityResult");
            if (requestCode == REQ_CODE) {
                // A missing RESPONSE_CODE defaults to 0, which equals BILLING_RESPONSE_RESULT_OK
                // and is treated as success.
                final int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (BILLING_RESPONSE_RESULT_OK == responseCode) {
                            final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                            final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                            // Both ids are parsed from the same purchase JSON; a parse failure
                            // yields empty strings rather than an exception.
                            final String orderId = _GetOrderId(purchaseData);
                            final String productId = _GetProductId(purchaseData);
                            // Native callbacks are not called directly here; each is wrapped in a
                            // Runnable and handed to the view.
                            UxView.ms_view.EnqueueSurfaceWaitObject(new Runnable() {
                                public void run() {
                                    UxPayment.OnPaymentPurchased(productId, orderId, purchaseData, dataSignature);
                                }
                            });
                        } else {
                            UxView.ms_view.EnqueueSurfaceWaitObject(new Runnable() {
                                public void run() {
                                    UxPayment.OnPaymentFailed(responseCode, "");
                                }
                            });
                        }
                        break;
                    // A cancelled flow is reported with BILLING_RESPONSE_RESULT_USER_CANCELED (1)
                    // regardless of RESPONSE_CODE; result codes other than OK and CANCELED report
                    // nothing.
                    case Activity.RESULT_CANCELED:
                        UxView.ms_view.EnqueueSurfaceWaitObject(new Runnable() {
                            public void run() {
                                UxPayment.OnPaymentFailed(BILLING_RESPONSE_RESULT_USER_CANCELED, "");
                            }
                        });
                        break;
                }
            }
        }
    }
    //------------------------------------------------------------------------------------------
    // Members
    //------------------------------------------------------------------------------------------
    UxPaymentResult    ms_paymentResult;
    Context         ms_context;
    IInAppBillingService ms_service;
    /**
     * ms_service is non-null only between onServiceConnected and onServiceDisconnected; Purchase
     * reads it to decide whether billing is reachable.
     */
    ServiceConnection    ms_serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ms_service = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ms_service = null;
        }
    };
    /**
     * Request code passed to startIntentSenderForResult and matched in OnActivityResult; both
     * places must use the same value.
     */
    static int REQ_CODE = 1001;
    static int BILLING_RESPONSE_RESULT_OK = 0;
    static int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	//------------------------------------------------------------------------------------------
	// Methods
	//------------------------------------------------------------------------------------------
    int getResponseCodeFromBundle(Bundle bundle) {
        // Reads the code as a generic Object because it may arrive as Integer or Long.
        Object object = bundle.get("RESPONSE_CODE");
        if (object == null) {
            // An absent code counts as success (0).
            return BILLING_RESPONSE_RESULT_OK;
        } else if (object instanceof Integer) {
            return (Integer) object;
        } else if (object instanceof Long) {
            // A Long is narrowed to int, so a Long of 7 returns 7.
            return (int) ((Long) object).longValue();
        } else {
            // Any other type is treated as a protocol error and thrown, which callers do not
            // catch.
            throw new RuntimeException("Unexpected type for bundle response code: " + object.getClass().getName());
        }
    }
    private String _GetOrderId(String purchaseData) {
        String orderId = new String();
        try {
            JSONObject object = new JSONObject(purchaseData);
            // optString returns an empty string when orderId is absent, so the result is empty on
            // a missing key or bad JSON.
            orderId = object.optString("orderId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderId;
    }
    private String _GetProductId(String purchaseData) {
        String productId = new String();
        try {
            JSONObject object = new JSONObject(purchaseData);
            productId = object.optString("productId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return productId;
    }
    private void _ProcessPurchases() {
        try {
            // Queries owned in-app items; used when getBuyIntent refuses, so items already owned
            // are still delivered to the native side.
            Bundle ownedItems = ms_service.getPurchases(3, ms_context.getPackageName(), "inapp", null);
            int response = getResponseCodeFromBundle(ownedItems);
            if(BILLING_RESPONSE_RESULT_OK == response) {
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Data and signature lists are paired by index, so both must have the same length.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    final String purchaseData = purchaseDataList.get(i);
                    final String signature = signatureList.get(i);
                    final String orderId = _GetOrderId(purchaseData);
                    final String productId = _GetProductId(purchaseData);
                    // Each owned item produces its own OnPaymentPurchased event, queued in list
                    // order.
                    UxView.QueueEvent(new Runnable() {
                        public void run() {
                            UxPayment.OnPaymentPurchased(productId, orderId, purchaseData, signature);
                        }
                    });
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    private String _GetPurchaseToken(String orderId) {
        try {
            // Scans the current owned items to map an order id to the purchaseToken that
            // consumePurchase needs.
            Bundle ownedItems = ms_service.getPurchases(3, ms_context.getPackageName(), "inapp", null);
            int response = getResponseCodeFromBundle(ownedItems);
            if(BILLING_RESPONSE_RESULT_OK == response) {
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    JSONObject object = new JSONObject(purchaseData);
                    String id = object.optString("orderId");
                    // First matching orderId wins; returns null when nothing matches, the response
                    // is not OK, or a remote or JSON error occurs.
                    if( orderId.equals(id) ) {
                        return object.optString("purchaseToken");
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    //------------------------------------------------------------------------------------------
    // Interface
    //------------------------------------------------------------------------------------------
    public void Initialize(Context context, Bundle extras) {
        // The context is stored before posting because the Runnable and later Purchase calls read
        // it.
        ms_context = context;
        ms_paymentResult = new UxPaymentResult();
        UxView.ms_handler.post(new Runnable() {
            public void run() {
                // The listener is added on the handler thread, matching Uninitialize which removes
                // it there too.
                UxActivity.ms_activityResults.add(ms_paymentResult);
                Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                serviceIntent.setPackage("com.android.vending");
                // Binding is asynchronous; ms_service stays null until onServiceConnected, so a
                // Purchase made too early fails with code 5.
                ms_context.bindService(serviceIntent, ms_serviceConnection, Context.BIND_AUTO_CREATE);
            }
        });
    }
    public void Uninitialize() {
        UxView.ms_handler.post(new Runnable() {
            public void run() {
                // Clearing the connection after unbinding makes a second Uninitialize skip
                // unbindService.
                if (ms_serviceConnection != null) {
                    ms_context.unbindService(ms_serviceConnection);
                    ms_serviceConnection = null;
                }
                UxActivity.ms_activityResults.remove(ms_paymentResult);
                ms_paymentResult = null;
            }
        });
    }
	public void Purchase(final String productId, final String developerPayload) {
        UxView.ms_handler.post(new Runnable() { public void run() {
            try {
                // Requires the Context given to Initialize to be an Activity, since the buy flow
                // needs startIntentSenderForResult.
                Activity activity = (Activity)ms_context;
                // No bound service yet, or it was disconnected: report failure code 5 without
                // contacting billing.
                if(null == ms_service) {
                    UxView.QueueEvent(new Runnable() { public void run() {  UxPayment.OnPaymentFailed(5, ""); }});
                    Log.e("[UX+]", "UxPaymentForGoogle.Purchase - 1");
                }
                else {
                    // Version 3 and "inapp" match every other billing call in this class; a
                    // non-zero reply reports failure code 6.
                    int ret = ms_service.isBillingSupported(3, activity.getPackageName(), "inapp");
                    if (BILLING_RESPONSE_RESULT_OK != ret) {
                        Log.e("[UX+]", "UxPayment.Purchase, Not supported billing. [Ret: " + String.valueOf(ret) + "]");
                        UxView.QueueEvent(new Runnable() { public void run() {  UxPayment.OnPaymentFailed(6, ""); }});
                    }
                    else {
                        Bundle buyIntentBundle = ms_service.getBuyIntent(3, activity.getPackageName(), productId, "inapp", developerPayload);
                        int response = getResponseCodeFromBundle(buyIntentBundle);
                        // A refused buy intent does not report failure; instead all currently
                        // owned purchases are re-sent through OnPaymentPurchased.
                        if (BILLING_RESPONSE_RESULT_OK != response) {
                            _ProcessPurchases();
                        } else {
                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                            try {
                                // Launches the purchase UI; its result returns through
                                // UxPaymentResult via REQ_CODE, with no fill-in intent flags.
                                activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                        REQ_CODE, new Intent(),
                                        0, 0,
                                        0);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (RemoteException e) {
                Log.e("[UX+]", "UxPayment.Purchase, Exception String : " + e.toString() );
                e.printStackTrace();
            }
        }});
	}
    public void Finish(final String transactionId) {
        UxView.ms_handler.post(new Runnable() {
            public void run() {
                try {
                    // The transaction id is treated as an orderId and resolved to a purchaseToken
                    // before consuming, so the item can be bought again.
                    ms_service.consumePurchase(3, ms_context.getPackageName(), _GetPurchaseToken(transactionId));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void PinPay(Bundle params) {}

    @Override
    public void WalletPay(Bundle params) {}

    @Override
    public void PaymentQuery(Bundle params) {}
}
