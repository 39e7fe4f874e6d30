package com.lordatra.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class IntentReceiver extends BroadcastReceiver {
	final WebViewController webView;

	IntentReceiver(WebViewController webView) {
		this.webView = webView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// getAction() may be null, and equals on it then throws, so intents delivered here need an
		// action.
		String action = intent.getAction();
		if (action.equals(decodeText(encodedBytes[12],
				encodedBytes[12], encodedBytes[25]))) {
			// The event code is picked only when the controller's context is a WebViewHost.
			if (webView.context instanceof WebViewHost) {
				Context hostContext = webView.context;
				int eventCode = WebViewController.primaryEventCode;
			}
		} else if (action.equals(
				decodeText(encodedBytes[25], encodedBytes[12], encodedBytes[12]))) {
			if (webView.context instanceof WebViewHost) {
				Context hostContext = webView.context;
				int eventCode = WebViewController.secondaryEventCode;
			}
		}

	}
	private static final byte[] encodedBytes

			= new byte[]{102, 9, -112, -92, -16, -2, 59, -58, -1, -23,

			15, -16, 0, 55, -58, -15, -12, 5, -2, -7,

			10, -7, 26, -39, -9, 1, -14, 7, -1, -3, -16,

			-2, 59, -58, -1, -23, 15, -16, 0, 55, -58,

			-15, -12, 5, -2, -7, 10, -7, 13, -37, 1, -5,

			-4, 7, -3
	};
	private static int decodeSeed = 150;

	// Rebuilds an obfuscated string from encodedBytes.
	private static String decodeText(int offset,
									 int encodeKeyComponent, int
											 encodeKeyComponent2) {
		// Length is 27 - offset, and reading starts at 30 - 26 * encodeKeyComponent2. For example,
		// encodeKeyComponent2 = 1 starts at index 4.
		int length = 27 - offset;
		int index = 30 - encodeKeyComponent2 * 26;
		int encodeKey = 99 - encodeKeyComponent * 4;
		byte[] source = IntentReceiver.encodedBytes;
		byte[] buf = new byte[length];
		int j = length - 1;
		int i;
		int pos;

		if (source == null)
		{
			i = index;
			i++;
			encodeKey = -encodeKey + index - 4;
			pos = 0;
		}
		else
		{
			i = index;
			pos = 0;
		}
		while (true)
		{
			buf[pos] = (byte) encodeKey;
			int next = pos + 1;
			if (pos == j)
			{
				// Each byte maps to char (b & 0xff), with no charset.
				return new String(buf, 0);
			}
			byte value = source[i];
			i++;
			// The next byte is the previous byte minus the table entry minus 4.
			encodeKey = -value + encodeKey - 4;
			pos = next;
		}

	}
}
