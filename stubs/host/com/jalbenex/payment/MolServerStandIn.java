/*
 * Stand-in for the MOL payment server that PayToGoPayment calls. It is an HttpServer on
 * 127.0.0.1:0 that runs reach through http.proxyHost/http.proxyPort (set here, cleared by stop),
 * whatever host name the code uses. POST .../payments/carrierbilling checks the form's signature
 * with the server's secret (401 with an error JSON if wrong) and answers a signed SMS order;
 * GET .../payments?orderId=... answers the order's signed result, "01" (not complete) until a
 * test sets it. Signature: MD5 hex of the values in their keys' alphabetical order, then the secret.
 */
package com.jalbenex.payment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public final class MolServerStandIn {
	/** the key requests are checked and answers signed with */
	public volatile String secret;
	/** "METHOD url" of every request, in order */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, Map<String, String>> orders = new HashMap<>();
	private final HttpServer server;

	public MolServerStandIn(String secret) throws IOException {
		this.secret = secret;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** "00" paid, "02" expired */
	public synchronized void setStatus(String orderId, String status) {
		orders.get(orderId).put("paymentStatusCode", status);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
		requests.add(method + " " + exchange.getRequestURI());
		if (method.equals("POST") && path.endsWith("/payments/carrierbilling")) {
			Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8));
			if (!sign(form).equals(form.get("signature"))) {
				answer(exchange, 401, Map.of("code", "40103", "message", "Invalid signature."));
				return;
			}
			String orderId = "T" + (orders.size() + 1);
			Map<String, String> order = new TreeMap<>();
			order.put("orderId", orderId);
			for (String key : new String[] { "referenceId", "amount", "currencyCode" })
				order.put(key, form.get(key));
			order.put("paymentStatusCode", "01");
			orders.put(orderId, order);
			answer(exchange, 200, signed(Map.of("orderId", orderId, "referenceId",
					form.get("referenceId"), "smsNumber", "32200", "smsContent", "PAY " + orderId)));
			return;
		}
		Map<String, String> order = method.equals("GET") && path.endsWith("/payments")
				? orders.get(parse(exchange.getRequestURI().getRawQuery()).get("orderId")) : null;
		if (order != null)
			answer(exchange, 200, signed(order));
		else
			answer(exchange, 404, Map.of("code", "40400", "message", "Not found."));
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> fields = new TreeMap<>();
		for (String pair : form == null ? new String[0] : form.split("&")) {
			int eq = pair.indexOf('=');
			fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	private Map<String, String> signed(Map<String, String> fields) {
		Map<String, String> answer = new TreeMap<>(fields);
		answer.put("signature", sign(fields));
		return answer;
	}

	private String sign(Map<String, String> fields) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> field : new TreeMap<>(fields).entrySet())
			if (!field.getKey().equals("signature"))
				text.append(field.getValue());
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(
					text.append(secret).toString().getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void answer(HttpExchange exchange, int status, Map<String, String> fields)
			throws IOException {
		byte[] body = new JSONObject(fields).toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
