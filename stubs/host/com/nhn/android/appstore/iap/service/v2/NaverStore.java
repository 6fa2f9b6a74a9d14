/*
 * Stand-in for the Naver store app's in-app purchase service (v2) and its purchase screen, for
 * runs and tests. It keeps what it sold: getBuyIntent opens the purchase screen for a product not
 * owned yet (RESULT_CODE 7 when owned), and the screen closes canceled unless a test's own pay()
 * paid it, then with the signed purchase, and the product stays owned until consumed. install()
 * registers the service with Robolectric for the store's bind; runs hand closeScreen()'s answer to
 * the activity that started the screen. Calls arrive on the main thread.
 */
package com.nhn.android.appstore.iap.service.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation.ActivityResult;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class NaverStore extends NIAPServiceV2.Stub {
	public static final String PACKAGE = "com.nhn.android.appstore";

	private final Context context;
	private final ArrayList<JSONObject> owned = new ArrayList<>();
	private String[] screenProduct;
	private boolean paid;
	private int paymentCount;

	private NaverStore(Context context) {
		this.context = context;
	}

	public static NaverStore install(Application application) {
		NaverStore store = new NaverStore(application);
		Intent bind = new Intent("com.naver.appstore.iap.v2.NaverInAppPurchaseService").setPackage(PACKAGE);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(PACKAGE, NaverStore.class.getName()), store);
		return store;
	}

	/** The user pays on the purchase screen that is open. */
	public void pay() {
		paid = true;
	}

	/** Closes the purchase screen: canceled, or RESULT_OK with the purchase when paid. */
	public ActivityResult closeScreen() {
		Intent data = new Intent();
		if (screenProduct == null || !paid) {
			screenProduct = null;
			return new ActivityResult(Activity.RESULT_CANCELED, data.putExtra("RESULT_CODE", 1));
		}
		String paymentSeq = String.valueOf(++paymentCount);
		JSONObject purchase = new JSONObject(Map.of("paymentSeq", paymentSeq, "productCode", screenProduct[0],
				"purchaseToken", "token." + paymentSeq, "developerPayload", screenProduct[1]));
		owned.add(purchase);
		screenProduct = null;
		paid = false;
		return new ActivityResult(Activity.RESULT_OK, data.putExtra("RESULT_CODE", 0)
				.putExtra("PURCHASE_DATA", purchase.toString()).putExtra("SIGNATURE", sign(purchase.toString())));
	}

	@Override
	public Bundle getPurchases(String packageName) {
		ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
		for (JSONObject purchase : owned) {
			data.add(purchase.toString());
			signatures.add(sign(purchase.toString()));
		}
		Bundle answer = new Bundle();
		answer.putInt("RESULT_CODE", 0);
		answer.putStringArrayList("PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(String packageName, String productCode, String developerPayload) {
		Bundle answer = new Bundle();
		for (JSONObject purchase : owned) {
			if (productCode.equals(purchase.optString("productCode"))) {
				answer.putInt("RESULT_CODE", 7);
				return answer;
			}
		}
		screenProduct = new String[] { productCode, developerPayload };
		paid = false;
		Intent screen = new Intent("com.nhn.android.appstore.iap.PURCHASE").setPackage(PACKAGE)
				.putExtra("productCode", productCode);
		answer.putInt("RESULT_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	@Override
	public Bundle consumePurchase(String packageName, String purchaseToken) {
		Bundle answer = new Bundle();
		answer.putInt("RESULT_CODE", 8);
		for (JSONObject purchase : owned) {
			if (purchase.optString("purchaseToken").equals(purchaseToken)) {
				owned.remove(purchase);
				answer.putInt("RESULT_CODE", 0);
				break;
			}
		}
		return answer;
	}

	private static String sign(String data) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
