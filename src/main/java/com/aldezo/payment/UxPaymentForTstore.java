/*
 * Implements UxPayment.IPayment on top of IapPlugin. Initialize reads MODE_LIVE and APP_ID, then
 * on UxView.ms_handler registers a destroy listener and gets the plugin in release or development
 * mode. Purchase, also run on that handler, checks that one specific package is installed, builds
 * a parameter string with ParamsBuilder and calls sendPaymentRequest. The asynchronous callback
 * parses the JSON result and queues OnPaymentPurchased or OnPaymentFailed on UxView. Finish and
 * the remaining payment methods do nothing.
 */
package com.aldezo.payment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.skplanet.dev.guide.helper.ParamsBuilder;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uxpp.common.UxActivity;
import uxpp.common.UxView;

public class UxPaymentForTstore implements UxPayment.IPayment {

	/**
	 * Chooses between the plugin's "release" and "development" modes in Initialize;
	 * Bundle.getBoolean gives false when MODE_LIVE is absent.
	 */
	private boolean 				m_modeLive;
	/**
	 * Upper-cased APP_ID, sent as appid with every request; APP_ID must be present because
	 * toUpperCase is called on it directly.
	 */
	private String 					m_appId;
	private Context 				m_context;	
	/**
	 * Assigned inside Initialize's posted task; Purchase posts to the same handler, so its task
	 * runs after that assignment.
	 */
	private IapPlugin 				m_plugin;
	
	private UxPaymentDestroy 		m_paymentDestroy;
		
	/**
	 * appid and product_id carry real values, api_version is fixed at "2", and product_name, tid
	 * and bpinfo are sent empty.
	 */
	private String _MakeRequest(final String productId) {
		ParamsBuilder pb = new ParamsBuilder();
		
		pb.put("appid", m_appId);           /* 가맹점 appid */
		pb.put("product_id", productId);        /* 상품 ID */	
		pb.put("api_version", "2");
		pb.put("product_name", "");
		pb.put("tid", "");
		pb.put("bpinfo", "");
		
		return pb.build();
	}
			
	/**
	 * Scans every installed application and returns true at the first package name that contains
	 * the fixed identifier (a substring match, not equality); returns false when none does.
	 */
	private boolean _CheckTstoreInstalled() {
		boolean isInstalled = false;
		
		final PackageManager pm = m_context.getPackageManager();
        final List<ApplicationInfo> packages = pm.getInstalledApplications(0);

        for (int i=0, nSize = packages.size(); i < nSize; i++)
        {
        	final ApplicationInfo pkg = packages.get(i);
            if (pkg.packageName.indexOf("com.skt.skaf.A000Z00040") != -1) 
            {
                isInstalled = true;
                break;
            }
        }
        
        return isInstalled;
	}
	
	@Override
	public void Initialize(Context context, Bundle extra) {
		
		Log.e("[UX+]", "UxPaymentForTstore.Initialize");
		
		m_modeLive 	= extra.getBoolean("MODE_LIVE");
		m_appId		= extra.getString("APP_ID").toUpperCase();
		m_context	= context;
		
		m_paymentDestroy = new UxPaymentDestroy();
		
		UxView.ms_handler.post(new Runnable() {
			@Override
			public void run() {
				
	        	UxActivity.ms_activityDestroies.add(m_paymentDestroy);
				
				Activity the_activity = (Activity)m_context;

				if(m_modeLive)
				{
					m_plugin = IapPlugin.getPlugin(the_activity, "release");
				}
				else
				{
					m_plugin = IapPlugin.getPlugin(the_activity, "development");
				}
			}
		});
	}
	
	/**
	 * Registered in Initialize; calls exit() and drops the plugin when the activity is destroyed,
	 * so the plugin lasts as long as the activity, and Uninitialize never touches it.
	 */
	class UxPaymentDestroy implements UxActivity.UxActivityDestroy {

		@Override
		public void OnActivityDestroy() {
			
			if ( m_plugin != null ) 
			{
				m_plugin.exit();
				m_plugin = null;
			}
		}
		
	}
	
	@Override
	public void Uninitialize() {
		
	}

	@Override
	public void Purchase(final String productId, final String developerPayload) {		
		
		Log.e("[UX+]", "UxPaymentForTstore.Purchase : " + productId);
		
		/* DoDo - Purchase Request */
		UxView.ms_handler.post(new Runnable() {
			@Override
			public void run() {
				
				// Reports failure 6 and returns before any request is built when the package is
				// absent.
				if (!_CheckTstoreInstalled()) 
		        {
					UxView.QueueEvent(new Runnable() {
		                
		                @Override
		                public void run() {
		                		UxPayment.OnPaymentFailed(6, "");
		                }
		            });
		            
		            return;
		        }
		
				final String parameter = _MakeRequest(productId);				
				// Returns a Bundle at once and reports the outcome later through this callback, so
				// both the return value and the callback can raise a failure.
				Bundle req = m_plugin.sendPaymentRequest(parameter, new IapPlugin.RequestCallback() {

		            @Override
		            public void onResponse(IapResponse data) {
		            	
		            	// Missing or empty content is reported as failure 7, the same code used
		            	// for JSON errors and for requests that were not accepted.
		            	if ( data != null && data.getContentLength() > 0 ) 
		            	{
		            		try 
		            		{
								JSONObject o = new JSONObject(data.getContentToString());
								
								JSONObject rs = o.getJSONObject("result");
		               
								final String code = rs.getString("code");
								final String msg = rs.getString("message");		
								
								// Only result.code "0000" counts as success; every other code goes
								// to the failure branch.
								if (code.equals("0000"))
								{
									final String receipt = rs.getString("receipt");
									
									/* txid And ProductId */            
									final String txid = rs.getString("txid");
									// product is read twice: as text, passed on as the fourth
									// OnPaymentPurchased argument, and below as an array whose
									// first element's id becomes the product id.
									final String product = rs.getString("product");		
									
									JSONArray product_array = rs.getJSONArray("product");
									final String productId = _GetProductId(product_array);
									
									UxView.QueueEvent(new Runnable() {
				                        @Override
				                        public void run() {

				                        	// txid fills the order-id slot and the receipt fills
				                        	// the purchase-data slot.
				                        	UxPayment.OnPaymentPurchased(productId, txid, receipt, product);
				                        }                       
				                    });				                   
								}
								else 
								{
									UxView.QueueEvent(new Runnable() {
				                        @Override
				                        public void run() {
				                        	
				                        	// Codes 9100 and 9117 map to failure 1; any other
				                        	// non-success code maps to failure 2, carrying the
				                        	// service message.
				                        	if (code.equals("9100") || code.equals("9117"))
									        {
									        	UxPayment.OnPaymentFailed(1, msg);
									        }
									        else
									        {
									        	Log.e("[UX+]", "UxPaymentForTstore.Purchase, Failed to purchase [Code: " + code + ", Msg: " + msg + "]");
									        	UxPayment.OnPaymentFailed(2, msg);
									        }
				                        }                       
				                    });	            			    
								}
																		
		            		}
		            		catch (JSONException e) 
		            		{
								e.printStackTrace();
	
			            		UxView.QueueEvent(new Runnable() {
			                        @Override
			                        public void run() {
			                        	UxPayment.OnPaymentFailed(7, "");
			                        }                       
			                    });			            		
							}	            		
		            	}
		            	else
		            	{
		            		Log.e("[UX+]", "UxPaymentForTstore.RequestCallback.onResponse, Failed to response data.");
		            		UxView.QueueEvent(new Runnable() {
		                        @Override
		                        public void run() {
		                        	UxPayment.OnPaymentFailed(7, "");
		                        }                       
		                    });	  		
		            	}
		            }

		            @Override
		            public void onError(String reqid, String errcode, final String errmsg) {
		            	Log.e("[UX+]", "UxPaymentForTstore.Purchase, Failed to purchase [ReqId: " + reqid + ", Code: " + errcode + ", Msg: " + errmsg + "]");

		        		UxView.QueueEvent(new Runnable() {
		                    @Override
		                    public void run() {
		                    	UxPayment.OnPaymentFailed(2, errmsg);
		                    }                       
		                });
		            }       
		        });
				
				// A null Bundle, or one whose req.id is null or empty, means the request was not
				// accepted and is reported as failure 7.
				if(req == null)
				{
		        	Log.e("[UX+]", "UxPaymentForTstore.Purchase, Failed to request1 : " + parameter);

	        		UxView.QueueEvent(new Runnable() {
	                    @Override
	                    public void run() {
	                    	UxPayment.OnPaymentFailed(7, "");
	                    }                       
	                });		        		
		        }
		       	else
		       	{
		       		String rId = req.getString("req.id");
		       		
		       		if (rId == null || rId.length() == 0)
		       		{
		       			Log.e("[UX+]", "UxPaymentForTstore.Purchase, Failed to request2 : " + parameter);

		        		UxView.QueueEvent(new Runnable() {
		                    @Override
		                    public void run() {
		                    	UxPayment.OnPaymentFailed(7, "");
		                    }                       
		                });		        		
					}
		       	}	
				
			}
		});
	}
	
	/**
	 * Returns the id of the first array element; later elements are ignored, and a null or empty
	 * array or a JSON error gives an empty string.
	 */
	private String _GetProductId(JSONArray product) {
		try {
			if ( product != null && product.length() > 0 ) 
			{
				JSONObject object = product.getJSONObject(0);
			    return object.getString("id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return new String();
	}
	
	@Override
	public void Finish(String transactionId) {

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
}
