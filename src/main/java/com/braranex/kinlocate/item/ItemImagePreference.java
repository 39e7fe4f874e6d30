/*
 * Shows a stored bitmap in a preference row. setBitmap keeps the bitmap, and onCreateView draws it
 * into the freshly inflated image view, so either order of calls ends with the image shown. The
 * context must be an Activity, because its layout inflater is used.
 */
package com.braranex.kinlocate.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braranex.kinlocate.R;

public class ItemImagePreference extends Preference {
	private Context pContext = null;
	private ImageView image = null;
	/**
	 * Package-visible, so classes in this package can read or replace it directly without a
	 * redraw.
	 */
	Bitmap bitmap = null;

	public ItemImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        pContext = context;
        setLayoutResource(R.layout.custom_image_preference);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
		View view = ((Activity) pContext).getLayoutInflater().inflate(R.layout.custom_image_preference, parent, false);
		image = (ImageView) view.findViewById(R.id.imageView1);
		drawImage();
        return view;
    }

    public ImageView getImageView() {
    	return image;
    }

    public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		drawImage();
	}

    /**
     * Does nothing until both a bitmap and an inflated image view exist.
     */
    public void drawImage() {
    	if(bitmap!=null && image!= null)
    		image.setImageBitmap(bitmap);
    }
}
