/*
 * An ImageView that can fetch its picture from a URL through AppServerMethods. setUrlImage both
 * stores the downloaded bitmap and displays it. setUrlImageListener hands the result to the
 * caller's listener, leaving the display to the caller.
 */
package com.braranex.kinlocate.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.braranex.kinlocate.common.AppServerMethods;

public class ItemImageView extends ImageView {
	private Bitmap bitmap = null;
	private int iKin;

	public ItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getiKin() {
		return iKin;
	}

	public void setiKin(int iKin) {
		this.iKin = iKin;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * The view is not changed here; the caller's listener gets the bitmap and must store or
	 * display it itself.
	 */
	public void setUrlImageListener(String sUrl, AppServerMethods.OnDataListener listener) {
		AppServerMethods serverMethods = new AppServerMethods();
		serverMethods.getContactPhoto(sUrl, listener);
	}

	public void setUrlImage(String sUrl) {
		AppServerMethods serverMethods = new AppServerMethods();
		AppServerMethods.OnDataListener onData = new AppServerMethods.OnDataListener() {
			@Override
			public void onData(Bitmap btm, int iId) {
				// A null result keeps the current image; a non-null one is also stored so
				// getBitmap returns it.
				if (btm!= null) {
					setBitmap(btm);
					setImageBitmap(btm);
				}
			}
		};

		serverMethods.getContactPhoto(sUrl, onData);
    }
}
