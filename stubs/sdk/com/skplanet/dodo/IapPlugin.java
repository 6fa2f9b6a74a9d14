/*
 * Stand-in for the T store in-app payment plug-in, which no registry serves. Only what
 * UxPaymentForTstore calls. sendPaymentRequest reads the "key=value&..." params (as ParamsBuilder
 * writes them) and answers the request id at once, or no id when appid or product_id is missing;
 * the store's answer follows on the main looper: without a network connection onError, otherwise
 * onResponse with code "9100" (user canceled) unless the T store app stand-in (stubs/host,
 * com.skplanet.dodo.TstoreApp) was told by a test that the user pays that product, then "0000"
 * with the transaction id, receipt and product. exit() drops answers still to come.
 */
package com.skplanet.dodo;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class IapPlugin {
	public interface RequestCallback {
		void onResponse(IapResponse data);

		void onError(String reqid, String errcode, String errmsg);
	}

	/** Products the user pays for on the store, each for one request; set only by TstoreApp. */
	static final Set<String> paidProducts = new HashSet<>();
	private static int requestCount;

	private final Activity activity;
	private boolean exited;

	private IapPlugin(Activity activity) {
		this.activity = activity;
	}

	public static IapPlugin getPlugin(Activity activity, String mode) {
		return new IapPlugin(activity);
	}

	public void exit() {
		exited = true;
	}

	public Bundle sendPaymentRequest(String params, final RequestCallback callback) {
		Map<String, String> values = new HashMap<>();
		for (String pair : params.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				values.put(pair.substring(0, equals), pair.substring(equals + 1));
		}
		Bundle request = new Bundle();
		final String appId = values.get("appid");
		final String productId = values.get("product_id");
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(productId))
			return request;
		final String requestId = appId + "-" + ++requestCount;
		request.putString("req.id", requestId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!exited)
					answer(requestId, appId, productId, callback);
			}
		});
		return request;
	}

	private void answer(String requestId, String appId, String productId, RequestCallback callback) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			callback.onError(requestId, "E001", "Network is not connected.");
			return;
		}
		Map<String, Object> result = new HashMap<>();
		if (paidProducts.remove(productId)) {
			String txid = "TX" + requestId;
			String receipt = appId + "|" + productId + "|" + txid;
			result.put("code", "0000");
			result.put("message", "Payment completed.");
			result.put("txid", txid);
			result.put("receipt", Base64.encodeToString(receipt.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
			result.put("product", new JSONArray(Collections.singletonList(new JSONObject(Collections.singletonMap("id", productId)))));
		} else {
			result.put("code", "9100");
			result.put("message", "User canceled the payment.");
		}
		String content = new JSONObject(Collections.singletonMap("result", new JSONObject(result))).toString();
		callback.onResponse(new IapResponse(content));
	}
}
