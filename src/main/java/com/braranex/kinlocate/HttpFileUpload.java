package com.braranex.kinlocate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a picture for an IMEI as a multipart/form-data POST (fields imei, title, description
 * and the JPEG file part uploadedfile). The upload runs on its own thread; the listener gets the
 * server's reply on the UI thread, so it may be attached right after Send_Now.
 */
public class HttpFileUpload implements Runnable {

	private static final String BOUNDARY = "----kinlocateFormBoundary";

	private Activity contextActivity;
	private String url;
	private String imei;
	private String title;
	private String description;
	private byte[] fileData;
	private volatile boolean cancelled = false;
	private volatile HttpURLConnection connection = null;
	private OnFileUploadListener listener = null;

	public interface OnFileUploadListener {
		public void uploadResult(boolean bResult, String sResult);
	}

	public HttpFileUpload(Activity contextActivity, String url, String imei, String title, String description) {
		this.contextActivity = contextActivity;
		this.url = url;
		this.imei = imei;
		this.title = title;
		this.description = description;
	}

	public void setFileUploadListener(OnFileUploadListener listener) {
		this.listener = listener;
	}

	public void Send_Now(Bitmap bitmap) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		fileData = jpeg.toByteArray();
		new Thread(this).start();
	}

	/**
	 * Stops the upload; the listener is not called afterwards.
	 */
	public void cancel() {
		cancelled = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	@Override
	public void run() {
		boolean bResult = false;
		String sResult = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			connection = conn;
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			OutputStream out = conn.getOutputStream();
			writeField(out, "imei", imei);
			writeField(out, "title", title);
			writeField(out, "description", description);
			write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"uploadedfile\"; filename=\""
					+ imei + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n");
			out.write(fileData);
			write(out, "\r\n--" + BOUNDARY + "--\r\n");
			out.close();

			bResult = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
			InputStream in = bResult ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					body.write(buffer, 0, n);
				}
				in.close();
				sResult = body.toString("UTF-8");
			}
		} catch (Exception e) {
			Log.e("kinlocate", "HttpFileUpload - Error uploading: " + e.getMessage());
			bResult = false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		final boolean fResult = bResult;
		final String fResponse = sResult;
		contextActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!cancelled && listener != null) {
					listener.uploadResult(fResult, fResponse);
				}
			}
		});
	}

	private void writeField(OutputStream out, String name, String value) throws Exception {
		write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ (value != null ? value : "") + "\r\n");
	}

	private void write(OutputStream out, String text) throws Exception {
		out.write(text.getBytes("UTF-8"));
	}
}
