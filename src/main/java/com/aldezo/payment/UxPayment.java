/*
 * Routes payment requests to one store-specific IPayment implementation and declares the native
 * callbacks through which results come back. Initialize reads MARKET_TYPE, stores the matching
 * implementation in the shared static ms_payment and initializes it. Purchase, Finish, PinPay,
 * WalletPay and PaymentQuery then forward straight to that object, so Initialize must run before
 * any of them. Implementations report outcomes by calling the static native On... methods.
 */
package com.aldezo.payment;

import android.content.Context;
import android.os.Bundle;

public class UxPayment {
    //------------------------------------------------------------------------------------------
    // Declares
    //------------------------------------------------------------------------------------------
    public interface IPayment {
        /**
         * Each implementation receives the same Context and extras that UxPayment.Initialize got,
         * so store-specific settings travel in that Bundle.
         */
        abstract void Initialize(Context context, Bundle extras);
        abstract void Uninitialize();
        abstract void Purchase(String productId, String developerPayload);
        abstract void Finish(String transactionId);
        abstract void PinPay(Bundle params);
        abstract void WalletPay(Bundle params);
        abstract void PaymentQuery(Bundle params);
    }
	//------------------------------------------------------------------------------------------
	// Members
	//------------------------------------------------------------------------------------------
    static boolean ms_modeLive = false;
    static int ms_marketType = 0;
    static IPayment ms_payment = null;
	//------------------------------------------------------------------------------------------
	// C++ Interface
	//------------------------------------------------------------------------------------------
	public native static void OnPaymentFailed(int resultCode, String message);
	/**
	 * Called with the product id, order id, raw purchase JSON and its signature once a purchase is
	 * confirmed.
	 */
	public native static void OnPaymentPurchased(String productId, String orderId, String purchaseData, String signature);
    public native static void OnPaymentPinPaySuccess(final int resultCode, final Bundle extras);
    public native static void OnPaymentPinPayFailed(final String msg);
    public native static void OnPaymentWalletPaySuccess(final int resultCode, final Bundle extras);
    public native static void OnPaymentWalletPayFailed(final String msg);
    public native static void OnPaymentPaymentQuerySuccess(final int resultCode, final Bundle extras);
    public native static void OnPaymentPaymentQueryFailed(final String msg);
    //------------------------------------------------------------------------------------------
	// Interface
	//------------------------------------------------------------------------------------------
	static void Initialize(Context context, Bundle extras) {
        ms_marketType = extras.getInt("MARKET_TYPE");
        // Only types 1 to 4 select an implementation; for example MARKET_TYPE 4 creates
        // UxPaymentForMOL.
        switch(ms_marketType) {
            case 1: ms_payment = new UxPaymentForGoogle(); break;
            case 2: ms_payment = new UxPaymentForNaver(); break;
            case 3: ms_payment = new UxPaymentForTstore(); break;
            case 4: ms_payment = new UxPaymentForMOL(); break;
        }
        ms_payment.Initialize(context, extras);
	}
    static void Uninitialize() {
        // The null check lets Uninitialize run even if Initialize never did; the other forwarders
        // have no such check.
        if(null != ms_payment)
            ms_payment.Uninitialize();
    }
	static void Purchase(String productId, String developerPayload) {
        ms_payment.Purchase(productId, developerPayload);
	}
    static void Finish(final String transactionId) {
        ms_payment.Finish(transactionId);
    }
    static void PinPay(Bundle params) {
        ms_payment.PinPay(params);
    }
    static void WalletPay(Bundle params) {
        ms_payment.WalletPay(params);
    }
    static void PaymentQuery(Bundle params) {
        ms_payment.PaymentQuery(params);
    }
}
