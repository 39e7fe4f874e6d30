/*
 * Stand-in for Play services cloud messaging registration: one instance per application, whose registration id
 * for a sender is the sender id plus a random id made once for that instance.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;

	private final String instanceId = UUID.randomUUID().toString();

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) instance = new GoogleCloudMessaging();
		return instance;
	}

	public String register(String senderId) throws IOException {
		if (senderId == null || senderId.length() == 0) throw new IOException("No sender id");
		return senderId + ":" + instanceId;
	}
}
