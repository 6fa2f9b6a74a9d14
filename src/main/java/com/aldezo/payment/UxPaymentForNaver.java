/*
 * Implements the UxPayment.IPayment contract over a remote billing service reached through the
 * NIAPServiceV2 binder. Initialize registers an activity-result listener and a destroy listener
 * with UxActivity and binds the service on the UI handler. The ServiceConnection callbacks set and
 * clear m_service, which every billing call reads. Purchase first reports purchases already owned,
 * each through UxPayment.OnPaymentPurchased, and launches the buy intent with REQ_CODE only when
 * there are none; the outcome returns through UxPaymentResult. Finish looks up the purchase token
 * for an order id and consumes it.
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

import com.nhn.android.appstore.iap.service.v2.NIAPServiceV2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uxpp.common.UxActivity;
import uxpp.common.UxView;

public class UxPaymentForNaver implements UxPayment.IPayment {

	/**
	 * Request code passed to startIntentSenderForResult; UxPaymentResult ignores any activity
	 * result carrying a different code, so both uses read this one field.
	 */
	static int REQ_CODE 					= 100;
	/**
	 * The RESULT_CODE extra must equal this value for a returned purchase to be reported as
	 * bought.
	 */
	static int BILLING_RESPONSE_RESULT_OK 	= 0;
	/**
	 * Failure code passed to OnPaymentFailed when the purchase activity returns RESULT_CANCELED.
	 */
	static int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	private Context 				m_context;
	private UxPaymentResult 		m_paymentResult;
	private UxPaymentDestroy 		m_paymentDestroy;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect; Purchase treats null
	 * as the cue to bind instead of buying.
	 */
	private NIAPServiceV2 			m_service;
	
	/**
	 * Not final: Uninitialize and UxPaymentDestroy set it to null after unbinding, and their null
	 * checks stop a second unbind.
	 */
	ServiceConnection m_serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			m_service = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface wraps the raw IBinder in the typed proxy used for getPurchases,
			// getBuyIntent and consumePurchase.
			m_service = NIAPServiceV2.Stub.asInterface(service);
		}
	};
	
	/**
	 * Reads the order id from the purchase JSON's paymentSeq field; optString gives an empty
	 * string when the key is absent, and a JSONException also yields an empty string.
	 */
	private String _GetOrderId(String purchaseData) {
		String orderId;
		try 
		{
			JSONObject o = new JSONObject(purchaseData);	
			orderId = o.optString("paymentSeq");
		} catch (JSONException e) {
			e.printStackTrace();
			orderId = new String();
		}
		
		return orderId;
	}
	
	/**
	 * Same pattern as _GetOrderId for productCode, so {"productCode":"p1"} gives "p1" and
	 * malformed JSON gives an empty string.
	 */
	private String _GetProductId(String purchaseData) {
		String productId;
		try 
		{
			JSONObject o = new JSONObject(purchaseData);	
			productId = o.optString("productCode");
		} catch (JSONException e) {
			e.printStackTrace();	
			productId = new String();
		}
		
		return productId;
	}
	
	/**
	 * Fetches the purchases this package already owns and queues one OnPaymentPurchased event per
	 * entry; returns how many were queued, 0 when either list is missing or getPurchases throws.
	 */
	private int _ProcessPurchases() {
		int count = 0;
		
		try {
			Bundle bundle = m_service.getPurchases(m_context.getPackageName());	
			
			ArrayList<String> purchaseDataList = bundle.getStringArrayList("PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = bundle.getStringArrayList("SIGNATURE_LIST");
		
			if (purchaseDataList == null || signatureList == null)
			{
				return 0;
			}
			
			// Both lists are walked by the same index, so entry i of SIGNATURE_LIST is taken as
			// the signature of entry i of PURCHASE_DATA_LIST.
			for ( int i = 0; i < purchaseDataList.size(); i++ )
			{
				// Copied into finals so the Runnable captures this iteration's values; it runs
				// later, when UxView processes its event queue.
				final String purchaseData 	= purchaseDataList.get(i);	
				final String signature 		= signatureList.get(i);
				final String orderId 		= _GetOrderId(purchaseData);
				final String productId 		= _GetProductId(purchaseData);
				
				UxView.QueueEvent(new Runnable() {
	                
	                @Override
	                public void run() {
	                		UxPayment.OnPaymentPurchased(productId, orderId, purchaseData, signature);
	                }
	            });
				
				count++;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return count;
	}
	
	/**
	 * Stores the context and creates the listeners, then defers registration and binding to
	 * UxView.ms_handler, so m_service stays null until that task runs and the connection callback
	 * fires. Purchase and Finish cast m_context to Activity, so the context must be one.
	 */
	@Override
	public void Initialize(Context context, Bundle extra) {
		
		m_context 			= context;
		m_paymentResult 	= new UxPaymentResult();
		m_paymentDestroy 	= new UxPaymentDestroy();
		
	    UxView.ms_handler.post(new Runnable() {
            @Override
            public void run() {

                UxActivity.ms_activityResults.add(m_paymentResult);
                UxActivity.ms_activityDestroies.add(m_paymentDestroy);
                
                // BIND_AUTO_CREATE starts the service if it is not running, and setPackage limits
                // the intent to that one package; a false return is only logged here.
                if (!m_context.bindService(new Intent("com.naver.appstore.iap.v2.NaverInAppPurchaseService").setPackage("com.nhn.android.appstore"), m_serviceConnection, Context.BIND_AUTO_CREATE)) {
	        		Log.e("[UX+]", "UxPaymentForNaver.Initialize, Failed to bind service.");
	        	}
            }
	    });       
	}

	/**
	 * Undoes Initialize on the handler thread: unbinds at most once, then removes both listeners
	 * so UxActivity no longer calls into this object.
	 */
	@Override
	public void Uninitialize() {

		UxView.ms_handler.post(new Runnable() {
            @Override
            public void run() {

            	if ( m_serviceConnection != null ) 
        		{
        			m_context.unbindService(m_serviceConnection);
        			m_serviceConnection = null;
        		}
                
                UxActivity.ms_activityResults.remove(m_paymentResult);
                m_paymentResult = null;
               
                UxActivity.ms_activityDestroies.remove(m_paymentDestroy);
                m_paymentDestroy = null;
                
            }
	    });
	}

	/**
	 * With no binder, this call only starts a bind and reports failure 6 if binding is refused; no
	 * purchase is started, so a later Purchase call is needed once the connection exists.
	 */
	@Override
	public void Purchase(final String productId, final String developerPayload) {
		
		if ( m_service == null ) 
		{	
			if (!m_context.bindService(new Intent("com.naver.appstore.iap.v2.NaverInAppPurchaseService").setPackage("com.nhn.android.appstore"), m_serviceConnection, Context.BIND_AUTO_CREATE)) {
				Log.e("[UX+]", "UxPaymentForNaver.Purchase, Failed to bind service.");
				UxView.QueueEvent(new Runnable() {
				    @Override
				    public void run() {
				    	UxPayment.OnPaymentFailed(6, "");
				    }
				});
			}
		}
		else
		{
			UxView.ms_handler.post(new Runnable() {
	            @Override
	            public void run() {

	                // The cast is required because startIntentSenderForResult is an Activity
	                // method, and its result returns through UxActivity's result list.
	                Activity activity = (Activity)m_context;
	                
	                // Deliver pending purchases first; only start a new purchase when none exist
	                int count = _ProcessPurchases();
	                
	                if ( count > 0 ) 
	                {
	                	return;
	                }
	                
	                try 
	                {
	                	// BUY_INTENT is read only when RESULT_CODE is 0; any other code is
	                	// reported as failure 6.
	                	Bundle bundle = m_service.getBuyIntent(m_context.getPackageName(), productId, developerPayload);
	    				int responseCode = bundle.getInt("RESULT_CODE");
	    				
	    				if (responseCode != 0) 
	    				{
	    					UxView.QueueEvent(new Runnable() {
	    	                    @Override
	    	                    public void run() {
	    	                    	UxPayment.OnPaymentFailed(6, "");
	    	                    }
	    	                });
	    				}
	    				else
	    				{
	    					PendingIntent pendingintent = bundle.getParcelable("BUY_INTENT");
	    					
	    				    try {
	    						// Opens the service's purchase screen, and the outcome arrives in
	    						// UxPaymentResult with REQ_CODE; the three zeros are the fill-in
	    						// intent's flag mask, flag values and extra flags.
	    						activity.startIntentSenderForResult(pendingintent.getIntentSender(), REQ_CODE, new Intent(), 0, 0, 0);
	    					} catch (IntentSender.SendIntentException e) {
	    						e.printStackTrace();
	    					}
	    				}
				    } catch (RemoteException e) {
				    	Log.e("[UX+]", "UxPayment.Purchase, Exception String : " + e.toString());
				        e.printStackTrace();
				    }
				    
	            }           
	        });
		}
	}
	
	/**
	 * Fetches the owned purchases again and returns the purchaseToken of the first entry whose
	 * paymentSeq equals orderId; returns null when nothing matches or a remote or JSON error
	 * occurs.
	 */
	private String _GetPurchaseToken(String orderId) {
		try 
		{
			Bundle bundle = m_service.getPurchases(m_context.getPackageName());
			
			ArrayList<String> purchaseDataList = bundle.getStringArrayList("PURCHASE_DATA_LIST");
			
			for ( int i = 0; i < purchaseDataList.size(); i++ )
			{
				String purchaseData = purchaseDataList.get(i);
				
				JSONObject o = new JSONObject(purchaseData);	
				String currentOrderId = o.optString("paymentSeq");	
				
				if ( orderId.equals(currentOrderId) == true ) 
				{
		    	    return o.optString("purchaseToken");      	    	    
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	public void PinPay(Bundle param) {

	}

	@Override
	public void WalletPay(Bundle param) {

	}

	@Override
	public void PaymentQuery(Bundle param) {
		
	}
	
	/**
	 * transactionId is matched against paymentSeq, the value earlier passed to OnPaymentPurchased
	 * as the order id; when no token is found, only an error is logged and nothing is consumed.
	 */
	@Override
	public void Finish(String transactionId) {
		
		String token = _GetPurchaseToken(transactionId);
		
		if ( token != null ) 
		{
			Activity the_activity = (Activity)m_context;
			
			try 
			{
				m_service.consumePurchase(the_activity.getPackageName(), _GetPurchaseToken(transactionId));
			} catch (RemoteException e) {
				Log.e("[UX+]", "UxPayment.Purchase, Exception String : " + e.toString());
				e.printStackTrace();
			}
		}
		else
		{
			Log.e("[UX+]", "UxPayment.Finish, Failed to find PurchaseToken : " + transactionId);
		}

    }
	/**
	 * Registered in ms_activityResults; it handles only REQ_CODE results and forwards them through
	 * EnqueueSurfaceWaitObject instead of QueueEvent.
	 */
	class UxPaymentResult implements UxActivity.UxActivityResult {

		@Override
		public void OnActivityResult(int requestCode, int resultCode, final Intent data) 
		{
			if (requestCode == REQ_CODE)
	        {
	            switch ( resultCode )
	            {
	                case Activity.RESULT_OK:
	                {
	                    // RESULT_OK alone is not enough: the RESULT_CODE extra must also equal
	                    // BILLING_RESPONSE_RESULT_OK, otherwise no callback is made at all.
	                    int responseCode = data.getExtras().getInt("RESULT_CODE");
	                    final String purchaseData = data.getExtras().getString("PURCHASE_DATA");
	                    final String dataSignature = data.getExtras().getString("SIGNATURE");
	                    
	                    final String orderId = _GetOrderId(purchaseData);
	                    final String productId = _GetProductId(purchaseData);
	                    	                    
	                    if (responseCode == BILLING_RESPONSE_RESULT_OK) 
	                    {
	                    	  UxView.ms_view.EnqueueSurfaceWaitObject(new Runnable() {
	      	                    @Override
	      	                    public void run() {
	      	                    	UxPayment.OnPaymentPurchased(productId, orderId, purchaseData, dataSignature);
	      	                    }
	      	                });
	                    }           
	                    break;
	                }
	                case Activity.RESULT_CANCELED:
	                {
	                	UxView.ms_view.EnqueueSurfaceWaitObject(new Runnable() {
                            @Override
                            public void run() {
                            	UxPayment.OnPaymentFailed(BILLING_RESPONSE_RESULT_USER_CANCELED, "");
                            }
                        });
	                    break;
	                }
	                // RESULT_FIRST_USER, like any unlisted result code, produces no callback.
	                case Activity.RESULT_FIRST_USER:
	                {                   
	                    break;
	                }
	            }
	        }
		}
	}

	/**
	 * Unbinds when the hosting activity is destroyed; nulling the connection makes a later
	 * Uninitialize skip its own unbind.
	 */
	class UxPaymentDestroy implements UxActivity.UxActivityDestroy {

		@Override
		public void OnActivityDestroy() {
			if ( m_serviceConnection != null ) 
			{
				m_context.unbindService(m_serviceConnection);
				m_serviceConnection = null;
			}
		}	
	}
}
