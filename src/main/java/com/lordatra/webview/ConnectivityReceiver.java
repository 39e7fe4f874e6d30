package com.lordatra.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class ConnectivityReceiver extends BroadcastReceiver {
	final WebViewController webView;
	ConnectivityReceiver(WebViewController webView) {
		this.webView = webView;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(decodeText(encodedBytes[4], encodedBytes[4], encodedBytes[4]));
		boolean isConnected = false;
		NetworkInfo networkInfo;
		String typeName = null;
		// With no active network, isConnected stays false and typeName stays null. The && below
		// short-circuits, so contains is never called on null.
		if ((networkInfo = connectivityManager.getActiveNetworkInfo()) != null) {
			isConnected = networkInfo.isConnected();
			typeName = networkInfo.getTypeName();
			networkInfo.getState();
		}

		if (isConnected && typeName.contains(decodeText(encodedBytes[7],
				encodedBytes[7], encodedBytes[7]))) {
			// A reload starts only when no view exists and no load is in flight. Loading is set
			// after loadPage so later broadcasts skip it.
			if (this.webView.view == null && !WebViewController.loading) {
				WebViewController.offline = false;
				this.webView.loadPage(this.webView.pageUrl, this.webView.config, this.webView.appId);
				WebViewController.loading = true;
			}
		} else {
			// Being disconnected or on another network type marks the controller offline. If
			// resetState throws, loading keeps its previous value.
			try {
				WebViewController.offline = true;
				this.webView.resetState(this.webView.context);
				WebViewController.loading = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private static final byte[] encodedBytes

			= new byte[]{102, 9, -112, -92, 0, -15, 5, 1,

			-9, 10, -3, -2, -11, -4, 15, -13, 11, -15, 9,
			3
	};
	private static int decodeSeed = 194;

	// Rebuilds an obfuscated string from encodedBytes.
	private static String decodeText(int offset,
									 int encodeKeyComponent, int
											 encodeKeyComponent2) {
		int index = 8 - offset * 5;
		int encodeKey = encodeKeyComponent * 10 + 99;
		// Length is 12 - 6 * encodeKeyComponent2, so that argument must be 1 or less.
		int length = 12 - encodeKeyComponent2 * 6;
		byte[] source = ConnectivityReceiver.encodedBytes;
		byte[] buf = new byte[length];
		int j = length - 1;
		int pos;
		if (source == null)
		{
			encodeKey = index + j + 2;
			pos = 0;
		}
		else
			pos = 0;
		while (true)
		{
			buf[pos] = (byte) encodeKey;
			int next = pos + 1;
			if (pos == j)
			{
				return new String(buf, 0);
			}
			// The index advances before the read, so the first entry used is at index + 1. Each
			// byte is the previous one plus that entry plus 2.
			index++;
			encodeKey = source[index] + encodeKey + 2;
			pos = next;
		}

	}

}
