/* Stand-in for the sponsored-data SDK's discovery rules: an optional "url" in place of the default and a "secure" flag. */
package com.lordatra.smi.discovery;

import org.json.JSONObject;

final class ServerConfig {
	private final JSONObject rules;

	ServerConfig() {
		this(new JSONObject());
	}

	ServerConfig(JSONObject rules) {
		this.rules = rules;
	}

	String resolveUrl(String url) {
		return rules.optString("url", url);
	}

	boolean isSecure() {
		return rules.optBoolean("secure");
	}
}
