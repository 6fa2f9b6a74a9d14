/*
 * Stand-in for the T store payment guide's ParamsBuilder, which no registry serves: collects
 * key/value pairs in order and builds the "key=value&..." text IapPlugin.sendPaymentRequest reads.
 */
package com.skplanet.dev.guide.helper;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamsBuilder {
	private final Map<String, String> params = new LinkedHashMap<>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public String build() {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (text.length() > 0)
				text.append('&');
			text.append(param.getKey()).append('=').append(param.getValue());
		}
		return text.toString();
	}
}
