/*
 * Stand-in for the image crop screen: shows a progress wheel while it reads the picture named by the "imageUri"
 * extra (a file path or a content/file URI), cuts the largest centred area with the "aspectX":"aspectY" ratio,
 * shrinks it to at most MAX_SIDE pixels on its long side and returns it as the "imageBitmap" extra with RESULT_OK;
 * RESULT_CANCELED if the picture can't be read. It always shrinks (the app always asks for "scale"), so that the
 * bitmap fits in the result Intent.
 */
package com.eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.InputStream;

public class CropImage extends Activity {
	private static final int MAX_SIDE = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(new ProgressBar(this), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(layout);
		new Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = crop();
				if (bitmap == null) {
					setResult(RESULT_CANCELED);
				} else {
					setResult(RESULT_OK, new Intent().putExtra("imageBitmap", bitmap));
				}
				finish();
			}
		});
	}

	private Bitmap crop() {
		Intent intent = getIntent();
		String source = intent.getStringExtra("imageUri");
		if (source == null) return null;
		Uri uri = source.startsWith("/") ? Uri.fromFile(new File(source)) : Uri.parse(source);
		int aspectX = Math.max(1, intent.getIntExtra("aspectX", 1));
		int aspectY = Math.max(1, intent.getIntExtra("aspectY", 1));
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			decode(uri, bounds);
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;

			// Largest centred area with the wanted ratio, in the picture's own pixels.
			int cropW = bounds.outWidth;
			int cropH = (int) ((long) cropW * aspectY / aspectX);
			if (cropH > bounds.outHeight) {
				cropH = bounds.outHeight;
				cropW = (int) ((long) cropH * aspectX / aspectY);
			}

			// Decode at the smallest power-of-two reduction that still leaves the crop MAX_SIDE or more.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			while (Math.max(cropW, cropH) / (options.inSampleSize * 2) >= MAX_SIDE) options.inSampleSize *= 2;
			Bitmap full = decode(uri, options);
			if (full == null) return null;

			double f = (double) full.getWidth() / bounds.outWidth;
			int w = Math.max(1, Math.min(full.getWidth(), (int) Math.round(cropW * f)));
			int h = Math.max(1, Math.min(full.getHeight(), (int) Math.round(cropH * f)));
			Bitmap cropped = Bitmap.createBitmap(full, (full.getWidth() - w) / 2, (full.getHeight() - h) / 2, w, h);
			int longSide = Math.max(w, h);
			if (longSide > MAX_SIDE) {
				cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, w * MAX_SIDE / longSide),
						Math.max(1, h * MAX_SIDE / longSide), true);
			}
			return cropped;
		} catch (Exception e) {
			return null;
		}
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws Exception {
		InputStream in = getContentResolver().openInputStream(uri);
		if (in == null) return null;
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
