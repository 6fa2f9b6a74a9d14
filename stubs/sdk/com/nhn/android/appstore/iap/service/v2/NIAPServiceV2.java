/*
 * Stand-in for the Naver store's in-app purchase AIDL interface (v2), which no registry serves.
 * Only the calls UxPaymentForNaver makes. The service itself is a store stand-in in stubs/host;
 * Stub.asInterface hands out the bound binder's local interface (no remote proxy).
 */
package com.nhn.android.appstore.iap.service.v2;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface NIAPServiceV2 extends IInterface {
	Bundle getPurchases(String packageName) throws RemoteException;

	Bundle getBuyIntent(String packageName, String productCode, String developerPayload) throws RemoteException;

	Bundle consumePurchase(String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements NIAPServiceV2 {
		public static final String DESCRIPTOR = "com.nhn.android.appstore.iap.service.v2.NIAPServiceV2";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static NIAPServiceV2 asInterface(IBinder binder) {
			if (binder == null)
				return null;
			// A binder from another process gives null here, unlike an AIDL-generated Stub, which
			// wraps it in a Proxy.
			return (NIAPServiceV2) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
