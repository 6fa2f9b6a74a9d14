/*
 * buildPostData and verify both go through sign, so a request is signed and an answer is checked
 * by the same code. Only the values are hashed, so the keys and the values must come from the same
 * getKeys and getParams pair to line up.
 */
package com.jalbenex.payment.e;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs requests and checks answers by one rule: the signature is the MD5 hex
 * digest of the values in their keys' order (the alphabetical order the
 * requests' and answers' getKeys and getParams give), followed by the secret
 * key.
 */
public final class PaymentSigner {
	private PaymentSigner() {
	}

	/** the form data "key=value&...&signature=..." of the values under their keys. */
	public static String buildPostData(String[] params, String[] keys,
			String secret) {
		StringBuilder data = new StringBuilder();
		for (int i = 0; i < keys.length; i++)
			data.append(keys[i]).append('=').append(Uri.encode(params[i]))
					.append('&');
		return data.append("signature=").append(sign(params, secret)).toString();
	}

	public static boolean verify(String[] params, String secret, String signature) {
		// Case is ignored, so an upper-case hex signature also matches.
		return sign(params, secret).equalsIgnoreCase(signature);
	}

	private static String sign(String[] params, String secret) {
		StringBuilder text = new StringBuilder();
		for (String param : params)
			text.append(param);
		text.append(secret);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
