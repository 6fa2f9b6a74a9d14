/*
 * Adapts MOLPayment to the IPayment interface, supporting only PIN pay, wallet pay and payment
 * queries. Initialize stores the context, live flag, app id and secret key from the extras and
 * enables test mode when not live. Each request builds a fresh MOLPayment from the stored settings
 * on UxView.ms_handler and starts the operation with a listener. The listener's result, or any
 * exception thrown while starting, is queued through UxView.QueueEvent to the matching native
 * success or failure callback. Purchase, Finish and Uninitialize do nothing.
 */
package com.aldezo.payment;

import android.content.Context;
import android.os.Bundle;

import com.jalbenex.payment.MOLPayment;
import com.jalbenex.payment.PaymentListener;

import uxpp.common.UxView;

public class UxPaymentForMOL implements UxPayment.IPayment {
    //------------------------------------------------------------------------------------------
    // Members
    //------------------------------------------------------------------------------------------
    private Context m_context;
    /**
     * Read from MODE_LIVE; false switches MOLPayment into test mode during Initialize.
     */
    private boolean m_modeLive;
    private String m_appId;
    private String m_secretKey;

    //------------------------------------------------------------------------------------------
    // Interface
    //------------------------------------------------------------------------------------------
    public void Initialize(Context context, Bundle extras) {
        m_context = context;
        m_modeLive = extras.getBoolean("MODE_LIVE");
        m_appId = extras.getString("APP_ID");
        m_secretKey = extras.getString("SECRET_KEY");
        UxView.ms_handler.post(new Runnable() {
            public void run() {
                // Test mode is only ever turned on here, never turned off, so a live setting
                // leaves the library default.
                if(!m_modeLive) {
                    MOLPayment.setTestMode(true);
                }
            }
        });
    }
    /**
     * No resources are held between calls, since each request creates its own MOLPayment.
     */
    public void Uninitialize() {}

	public void Purchase(final String productId, final String developerPayload) {}

    public void Finish(final String transactionId) {}

    @Override
    public void PinPay(final Bundle params) {
        UxView.ms_handler.post(new Runnable() {
            public void run() {
                try {
                    // Built on every call from the settings stored by Initialize, so Initialize
                    // must run first.
                    MOLPayment payment = new MOLPayment(m_context, m_secretKey, m_appId);
                    payment.pinPay(m_context, params, new PaymentListener() {
                        @Override
                        public void onBack(final int resultCode, final Bundle extras) {
                            UxView.QueueEvent(new Runnable() {
                                public void run() {
                                    UxPayment.OnPaymentPinPaySuccess(resultCode, extras);
                                }
                            });
                        }
                    });
                } catch(Exception e) {
                    // getMessage may be null, so the native failure callback can receive a null
                    // message.
                    final String msg = e.getMessage();
                    UxView.QueueEvent(new Runnable() {
                        public void run() {
                            UxPayment.OnPaymentPinPayFailed(msg);
                        }
                    });
                }
            }
        });
    }
    @Override
    public void WalletPay(final Bundle params) {
        UxView.ms_handler.post(new Runnable() {
            public void run() {
                try {
                    MOLPayment payment = new MOLPayment(m_context, m_secretKey, m_appId);
                    payment.walletPay(m_context, params, new PaymentListener() {
                        @Override
                        public void onBack(final int resultCode, final Bundle extras) {
                            UxView.QueueEvent(new Runnable() {
                                public void run() {
                                    UxPayment.OnPaymentWalletPaySuccess(resultCode, extras);
                                }
                            });
                        }
                    });
                } catch(Exception e) {
                    final String msg = e.getMessage();
                    UxView.QueueEvent(new Runnable() {
                        public void run() {
                            UxPayment.OnPaymentWalletPayFailed(msg);
                        }
                    });
                }
            }
        });
    }
    @Override
    public void PaymentQuery(final Bundle params) {
        UxView.ms_handler.post(new Runnable() {
            public void run() {
                try {
                    MOLPayment payment = new MOLPayment(m_context, m_secretKey, m_appId);
                    // Same pattern as PinPay and WalletPay, with an extra false argument passed
                    // through to paymentQuery.
                    payment.paymentQuery(m_context, params, new PaymentListener() {
                        @Override
                        public void onBack(final int resultCode, final Bundle extras) {
                            UxView.QueueEvent(new Runnable() {
                                public void run() {
                                    UxPayment.OnPaymentPaymentQuerySuccess(resultCode, extras);
                                }
                            });
                        }
                    }, false);
                } catch(Exception e) {
                    final String msg = e.getMessage();
                    UxView.QueueEvent(new Runnable() {
                        public void run() {
                            UxPayment.OnPaymentPaymentQueryFailed(msg);
                        }
                    });
                }
            }
        });
    }
}
