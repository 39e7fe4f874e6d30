/* Stand-in for the sponsored-data SDK's server client: no network; an answerer in memory gives the replies. */
package com.lordatra.smi.net;

import android.content.Context;

import com.lordatra.smi.discovery.DiscoveryThread;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public final class ServerClient {
	/** Answers a request in place of the server; throwing fails the request */
	public interface Answerer {
		String answer(String uri, String body) throws IOException;
	}

	/** Set by tests; null gives the default discovery reply */
	public static Answerer answerer;
	private static int lastStatusCode = -1;

	/**
	 * The stand-in has no transport, so the two transport flags are not used.
	 */
	public static String request(Context context, String uri, String body, boolean encrypt, boolean secure) throws IOException {
		lastStatusCode = -1;
		String reply = answerer != null ? answerer.answer(uri, body) : discoveryReply();
		lastStatusCode = HttpURLConnection.HTTP_OK;
		return reply;
	}

	public static int getLastStatusCode() {
		return lastStatusCode;
	}

	/**
	 * A discovery reply asking for the next discovery in 15 minutes. Its key is DiscoveryThread's
	 * own, taken from it at run time and never spelled out here.
	 */
	private static String discoveryReply() throws IOException {
		try {
			Field table = DiscoveryThread.class.getDeclaredField("ENCODED_BYTES");
			Method key = DiscoveryThread.class.getDeclaredMethod("decode", int.class, int.class, int.class);
			table.setAccessible(true);
			key.setAccessible(true);
			byte[] b = (byte[]) table.get(null);
			return new JSONObject().put((String) key.invoke(null, b[68], b[430], 149), 15).toString();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
