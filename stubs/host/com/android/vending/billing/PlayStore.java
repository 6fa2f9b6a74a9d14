/*
 * Stand-in for the Play Store app's in-app billing service and its purchase screen, for runs and
 * tests. It keeps what it sold: getBuyIntent opens the purchase screen for an item not owned yet
 * (7 when owned), and the screen closes canceled unless a test's own pay() paid it, then with the
 * signed purchase, and the item stays owned until consumed. install() registers the service with
 * Robolectric for the billing bind; runs hand closeScreen()'s answer to the activity that started
 * the screen. Billing calls arrive on the main thread.
 */
package com.android.vending.billing;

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

public class PlayStore extends IInAppBillingService.Stub {
	public static final String PACKAGE = "com.android.vending";

	private final Context context;
	private final ArrayList<JSONObject> owned = new ArrayList<>();
	private boolean billingAvailable = true;
	private String[] screenItem;
	private boolean paid;
	private int orderCount;

	private PlayStore(Context context) {
		this.context = context;
	}

	public static PlayStore install(Application application) {
		PlayStore store = new PlayStore(application);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(PACKAGE);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(PACKAGE, PlayStore.class.getName()), store);
		return store;
	}

	/** Whether the user's account and country allow billing at all. */
	public void setBillingAvailable(boolean available) {
		billingAvailable = available;
	}

	/** The user pays on the purchase screen that is open. */
	public void pay() {
		paid = true;
	}

	/** Closes the purchase screen: canceled, or RESULT_OK with the purchase when paid. */
	public ActivityResult closeScreen() {
		Intent data = new Intent();
		if (screenItem == null || !paid) {
			screenItem = null;
			return new ActivityResult(Activity.RESULT_CANCELED, data.putExtra("RESPONSE_CODE", 1));
		}
		String order = "GPA." + ++orderCount;
		JSONObject purchase = new JSONObject(Map.of("orderId", order, "productId", screenItem[0],
				"purchaseToken", "token." + order, "developerPayload", screenItem[1], "purchaseState", 0));
		owned.add(purchase);
		screenItem = null;
		paid = false;
		return new ActivityResult(Activity.RESULT_OK, data.putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", purchase.toString())
				.putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString())));
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return billingAvailable && apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		for (JSONObject purchase : owned) {
			if (sku.equals(purchase.optString("productId"))) {
				answer.putInt("RESPONSE_CODE", 7);
				return answer;
			}
		}
		screenItem = new String[] { sku, developerPayload };
		paid = false;
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE).putExtra("sku", sku);
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	/**
	 * Type and continuationToken are ignored, so every owned item is listed at once with no
	 * continuation token. Google Play, unlike this stub, lists only the requested type and pages
	 * long lists.
	 */
	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> items = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
		for (JSONObject purchase : owned) {
			items.add(purchase.optString("productId"));
			data.add(purchase.toString());
			signatures.add(sign(purchase.toString()));
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (JSONObject purchase : owned) {
			if (purchase.optString("purchaseToken").equals(purchaseToken)) {
				owned.remove(purchase);
				return 0;
			}
		}
		return 8;
	}

	/**
	 * This is only a SHA-256 digest of the data in Base64. Google Play, unlike this stub, signs
	 * purchase data with RSA, so that the signature verifies against the app's public key.
	 */
	private static String sign(String data) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
