package com.lordatra.webview;

import android.content.Intent;
import android.os.AsyncTask;

import com.lordatra.smi.SmiService;
import com.lordatra.smi.internal.AnalyticsLogger;
import com.lordatra.smi.internal.TimeUtils;

import java.util.Timer;

/**
 * Fetches an AnalyticsLogger in the background. Then, on the UI thread, it either schedules a page
 * reload and applies the result or resets the view state. Finally it routes the url by its suffix:
 * a known suffix starts SmiService, and anything else opens the page.
 */
final class FetchTask extends AsyncTask<String, Void, AnalyticsLogger> {
	final String url;
	final WebViewController webView;
	final String appId;

	FetchTask(WebViewController webView, String appId, String url) {
		this.webView = webView;
		this.appId = appId;
		this.url = url;
	}

	@Override
	protected AnalyticsLogger doInBackground(String... args) {
        AnalyticsLogger config_ = null;
		// args[0] is evaluated inside the try, so an empty argument list gives a null result just
		// like a failed fetch does.
		try {
			config_ = AnalyticsLogger.fetch(
					webView.context, args[0],
					this.appId, webView.config, true);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return config_;
	}

	@Override
	protected void onPostExecute(AnalyticsLogger result) {
		// A null result and any status other than 2 both end in resetState, and exceptions from
		// the reset are only printed.
		if (result != null) {

			if (result.getStatus() == 2) {
				// Cancel the previous Timer before replacing it, so at most one ReloadTask is
				// pending; otherwise the old timer thread would fire a second reload.
				if (webView.timer != null) {
					webView.timer.cancel();
					webView.timer = null;
				}

				webView.timer = new Timer();
				ReloadTask alarm = new ReloadTask(this.webView, this.webView.context, this.webView.pageUrl);
				// Timer.schedule throws IllegalArgumentException for a negative delay, so the
				// converted interval must be zero or more.
				long time = TimeUtils.toMillis(AnalyticsLogger.getRefreshInterval());
				webView.timer.schedule(alarm, time);
                // ConnectivityReceiver reads this static flag and skips loadPage while it is true.
                WebViewController.loading = true;

				webView.applyConfig(webView.context, result);
			} else {
				try {
					webView.resetState(webView.context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {
			try {
				webView.resetState(webView.context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The suffix checks run in order and the first match wins. Each branch takes the video id
		// from just after the last marker up to the first occurrence of the suffix. A missing
		// marker makes lastIndexOf return -1, so the id starts at index 0. The suffix must not
		// also occur before the marker, or substring throws.
		if (this.url.endsWith(decodeText(72, encodedBytes[38] - 1, 58))) {
			// serviceIntent is static, so each matching task overwrites the intent kept from any
			// earlier task.
			WebViewController.serviceIntent = new Intent(this.webView.context, SmiService.class);
			int videoIdIndex = this.url
					.lastIndexOf(decodeText(71, 38, 88));
			String videoId = this.url.substring(
					videoIdIndex + 1,
					this.url.indexOf(decodeText(72, encodedBytes[38] - 1, 58)));

			String extraValue = decodeText(21, encodedBytes[38], 104);

			WebViewController.serviceIntent.putExtra(decodeText(51, 27, 86), extraValue);
			WebViewController.serviceIntent.putExtra(decodeText(53, 32, 44), videoId);
			WebViewController.serviceIntent.putExtra(decodeText(decodeSeed & 0xaf, (decodeSeed & 0xaf) + 1, encodedBytes[26] - 1),
					decodeText(21, encodedBytes[8], encodedBytes[8] | 0x26));
			WebViewController.serviceIntent.putExtra(decodeText(33, encodedBytes[38], encodedBytes[38] | 0x13),
					this.url);
			// The service is started before the receiver is registered, and every matching branch
			// does both.
			this.webView.context.startService(WebViewController.serviceIntent);
			this.webView.context.registerReceiver(webView.receiver,
					webView.filter);

		} else if (this.url.endsWith(decodeText(72, encodedBytes[38] - 1, decodeSeed - 4))) {
			WebViewController.serviceIntent = new Intent(this.webView.context,
					SmiService.class);
			int videoIdIndex = this.url
					.lastIndexOf(decodeText(71, 38, 88));
			String videoId = this.url.substring(
					videoIdIndex + 1,
					this.url.indexOf(decodeText(72, encodedBytes[38] - 1, decodeSeed - 4)));

			String extraValue = decodeText(encodedBytes[31], encodedBytes[38], encodedBytes[0]);

			WebViewController.serviceIntent.putExtra(decodeText(51, 27, 86), extraValue);
			WebViewController.serviceIntent.putExtra(decodeText(53, 32, 44), videoId);
			WebViewController.serviceIntent.putExtra(decodeText(33, encodedBytes[38], encodedBytes[38] | 0x13),
					this.url);
			WebViewController.serviceIntent.putExtra(decodeText(decodeSeed & 0xaf, (decodeSeed & 0xaf) + 1, encodedBytes[26] - 1),
					decodeText(21, decodeSeed & 0xa8, 75));
			this.webView.context.startService(WebViewController.serviceIntent);
			this.webView.context.registerReceiver(webView.receiver,
					webView.filter);
		} else if (this.url.endsWith(decodeText(72, encodedBytes[38] - 1, (encodedBytes[38] - 1) | 0x48))) {
			WebViewController.serviceIntent = new Intent(this.webView.context,
					SmiService.class);
			int videoIdIndex = this.url
					.lastIndexOf(decodeText(71, 38, 88));
			String videoId = this.url.substring(
					videoIdIndex + 1,
					this.url.indexOf(decodeText(72, encodedBytes[38] - 1, (encodedBytes[38] - 1) | 0x48)));

			String extraValue = decodeText(encodedBytes[31], encodedBytes[38], -encodedBytes[46]);

			WebViewController.serviceIntent.putExtra(decodeText(51, 27, 86), extraValue);
			WebViewController.serviceIntent.putExtra(decodeText(53, 32, 44), videoId);
			WebViewController.serviceIntent.putExtra(decodeText(33, encodedBytes[38], encodedBytes[38] | 0x13),
					this.url);
			WebViewController.serviceIntent.putExtra(decodeText(decodeSeed & 0xaf, (decodeSeed & 0xaf) + 1, encodedBytes[26] - 1),
					decodeText(encodedBytes[ 8], encodedBytes[ 8]| 0x20,
							(encodedBytes[ 8]| 0x20)| 0x15));
			this.webView.context.startService(WebViewController.serviceIntent);
			this.webView.context.registerReceiver(webView.receiver,
					webView.filter);
		} else if (this.url.endsWith(decodeText(72, encodedBytes[38] - 1, encodedBytes[ 8]))) {
			WebViewController.serviceIntent = new Intent(this.webView.context,
					SmiService.class);
			int videoIdIndex = this.url
					.lastIndexOf(decodeText(71, 38, 88));
			String videoId = this.url.substring(
					videoIdIndex + 1,
					this.url.indexOf(decodeText(72, encodedBytes[38] - 1, encodedBytes[ 8])));

			String extraValue = decodeText( 21, encodedBytes[38],
					encodedBytes[90] + 1);

			WebViewController.serviceIntent.putExtra(decodeText(51, 27, 86), extraValue);
			WebViewController.serviceIntent.putExtra(decodeText(53, 32, 44), videoId);
			WebViewController.serviceIntent.putExtra(decodeText(33, encodedBytes[38], encodedBytes[38] | 0x13),
					this.url);
			WebViewController.serviceIntent.putExtra(decodeText(decodeSeed & 0xaf, (decodeSeed & 0xaf) + 1, encodedBytes[26] - 1),
					decodeText(encodedBytes[ 8], encodedBytes[ 8]| 0x20,
							(encodedBytes[ 8]| 0x20)| 0x15));
			this.webView.context.startService(WebViewController.serviceIntent);
			this.webView.context.registerReceiver(webView.receiver,
					webView.filter);
		} else if (this.url.endsWith(decodeText(72, encodedBytes[38] - 1, (encodedBytes[38] - 1) | 0xc))) {
			WebViewController.serviceIntent = new Intent(this.webView.context,
					SmiService.class);
			int videoIdIndex = this.url
					.lastIndexOf(decodeText(71, 38, 88));
			String videoId = this.url.substring(
					videoIdIndex + 1,
					this.url.indexOf(decodeText(72, encodedBytes[38] - 1, (encodedBytes[38] - 1) | 0xc)));

			String extraValue = decodeText( -encodedBytes[46], encodedBytes[38],
					88);

			WebViewController.serviceIntent.putExtra(decodeText(51, 27, 86), extraValue);
			WebViewController.serviceIntent.putExtra(decodeText(53, 32, 44), videoId);
			WebViewController.serviceIntent.putExtra(decodeText(33, encodedBytes[38], encodedBytes[38] | 0x13),
					this.url);
			WebViewController.serviceIntent.putExtra(decodeText(decodeSeed & 0xaf, (decodeSeed & 0xaf) + 1, encodedBytes[26] - 1),
					decodeText(encodedBytes[ 8], encodedBytes[ 8]| 0x20,
							(encodedBytes[ 8]| 0x20)| 0x15));
			this.webView.context.startService(WebViewController.serviceIntent);
			this.webView.context.registerReceiver(webView.receiver,
					webView.filter);
		} else if (this.url.endsWith(decodeText(72, encodedBytes[38] - 1, decodeSeed - 1))) {
			WebViewController.serviceIntent = new Intent(this.webView.context,
					SmiService.class);
			int videoIdIndex = this.url
					.lastIndexOf(decodeText(71, 38, 88));
			String videoId = this.url.substring(
					videoIdIndex + 1,
					this.url.indexOf(decodeText(72, encodedBytes[38] - 1, decodeSeed - 1)));

			String extraValue = decodeText( encodedBytes[30], encodedBytes[38],
					encodedBytes[4]);

			WebViewController.serviceIntent.putExtra(decodeText(51, 27, 86), extraValue);
			WebViewController.serviceIntent.putExtra(decodeText(53, 32, 44), videoId);
			WebViewController.serviceIntent.putExtra(decodeText(33, encodedBytes[38], encodedBytes[38] | 0x13),
					this.url);
			WebViewController.serviceIntent
					.putExtra(decodeText(decodeSeed & 0xaf, (decodeSeed & 0xaf) + 1, encodedBytes[26] - 1),
							decodeText(21, 24, 102));
			this.webView.context.startService(WebViewController.serviceIntent);
			this.webView.context.registerReceiver(webView.receiver,
					webView.filter);
		} else {
			// A url with no known suffix is opened only if no page has loaded yet.
			if(!webView.loaded){
				webView.openUrl(this.url);
			}
		}

	}

	private static final byte[] encodedBytes

			= new byte[]{65, -49, 111, 97, 63, -15, -1, 60, 0, -64,

			60, 0, -63, 12, -8, 12, -3, -7, -6, -9,

			-5, 16, -14, 3, -4, -66, 62, -15, -1, 49,

			6, 9, -4, 3, -18, 6, 3, -42, 36, 2,

			-12, -14, 17, -20, 2, 3, -67, -8, 18, -16,

			0, -63, 0, -64, -15, -1, 2, -12, -14, 48,

			12, -8, -6, -9, -16, -8, -2, 7, -67, -8,

			2, 49, 6, 12, -3, -5, -16, 9, -11, 12,

			-3, -7, -6, -9, -5, 16, -14, 3, -4, -66,

			68, -11, -13, -57, 48, 10, -13, 11, -6, -9,

			-8, -57, 63, -18, -1, 5, -13, 3, -5, -59,

			49, 14, -18, 2, -2, 10, -20, 48, 18, -16
	};
	/**
	 * decodeSeed feeds several decodeText arguments above, so changing it changes the decoded
	 * suffixes and extras.
	 */
	private static int decodeSeed = 114;

	// Rebuilds an obfuscated string from encodedBytes.
	private static String decodeText(int offset,
									 int encodeKeyComponent, int
											 encodeKeyComponent2) {
		int index = 117 - encodeKeyComponent2;
		int encodeKey = 118 - offset;
		byte[] source = FetchTask.encodedBytes;
		// encodeKeyComponent must be at most 38. A value of 39 gives an empty buffer and buf[0]
		// throws, and larger values throw NegativeArraySizeException.
		int length = 39 - encodeKeyComponent;
		byte[] buf = new byte[length];
		int j = length - 1;
		int pos;
		if (source == null)
		{
			encodeKey = index + encodeKey + 3;
			index++;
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
				// This constructor turns each byte b into the char (b & 0xff), with no charset
				// involved.
				return new String(buf, 0);
			}
			// Each byte is the previous one plus the next table entry plus 3, truncated when
			// stored. This reads length - 1 entries from index 117 - encodeKeyComponent2, and
			// those must lie within encodedBytes.
			encodeKey = source[index] + encodeKey + 3;
			index++;
			pos = next;
		}

	}

}
