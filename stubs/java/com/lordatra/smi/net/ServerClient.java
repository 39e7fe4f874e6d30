/* Stand-in for the sponsored-data SDK's server client: no network; an answerer in memory gives the replies. */
package com.lordatra.smi.net;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;

public final class ServerClient {
	/** Answers a request in place of the server; throwing fails the request */
	public interface Answerer {
		String answer(String uri, String body) throws IOException;
	}

	/** Set by tests; null gives an empty reply, which names no key of the SDK */
	public static Answerer answerer;
	private static int lastStatusCode = -1;

	/**
	 * The stand-in has no transport, so the two transport flags are not used.
	 */
	public static String request(Context context, String uri, String body, boolean encrypt, boolean secure) throws IOException {
		lastStatusCode = -1;
		String reply = answerer != null ? answerer.answer(uri, body) : "{}";
		lastStatusCode = HttpURLConnection.HTTP_OK;
		return reply;
	}

	public static int getLastStatusCode() {
		return lastStatusCode;
	}
}
