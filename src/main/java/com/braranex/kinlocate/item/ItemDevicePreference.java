/*
 * Shows a preference row with an image, title, description and price. Setters store each value and
 * push it into the views if they exist; onCreateView inflates the layout, binds the views and
 * replays the stored values. The picture is fetched asynchronously from a fixed host plus the
 * stored path, and the result comes back through setBitmap. The context must be an Activity, since
 * its layout inflater is used.
 */
package com.braranex.kinlocate.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranex.kinlocate.R;
import com.braranex.kinlocate.common.AppServerMethods;

public class ItemDevicePreference extends Preference {
	private Context pContext = null;
	private ItemImageView ivImage = null;
	private TextView tvTitle = null;
	private TextView tvDescription = null;
	private TextView tvPrice = null;
	private Bitmap bitmap = null;
	private String picturePath = null;
	private String title = null;
	private String desc = null;
	private String price = null;

	public ItemDevicePreference(Context context) {
		super(context);
		pContext = context;
		setLayoutResource(R.layout.custom_device_preference);
	}

	public ItemDevicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        pContext = context;
        setLayoutResource(R.layout.custom_device_preference);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
		// The Activity cast fails with a ClassCastException if the preference was built with any
		// other kind of context.
		View view = ((Activity) pContext).getLayoutInflater().inflate(R.layout.custom_device_preference, parent, false);
		ivImage = (ItemImageView) view.findViewById(R.id.imageView);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvDescription = (TextView) view.findViewById(R.id.tvDescription);
		tvPrice = (TextView) view.findViewById(R.id.tvPrice);
		updateView();
		// A path set before the view existed is fetched here, and each newly created view starts
		// another download.
		if (picturePath!=null && picturePath.length()>0 && ivImage!=null)
			setUrlImage("http://pic.photohost.example/" + picturePath);
        return view;
    }

    public ItemImageView getImageView() {
    	return ivImage;
    }

    public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		updateView();
	}

    public void setTitle(String title) {
		this.title = title;
		updateView();
	}

    public void setDescription(String description) {
		this.desc = description;
		updateView();
	}

    public void setPrice(String price) {
		this.price = price;
		updateView();
	}

    public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
		// Fetches only once the image view exists; otherwise onCreateView starts the download
		// later.
		if (picturePath!=null && picturePath.length()>0 && ivImage!=null)
			setUrlImage("http://pic.photohost.example/" + picturePath);
	}

    /**
     * Uses a new AppServerMethods per request; a null bitmap result leaves the current image in
     * place.
     */
    private void setUrlImage(String sUrl) {
    	AppServerMethods serverMethods = new AppServerMethods();
		AppServerMethods.OnDataListener listener = new AppServerMethods.OnDataListener() {
			@Override
			public void onData(Bitmap btm, int iId) {
				if (btm!= null) {
					setBitmap(btm);
					updateView();
				}
			}
		};
		serverMethods.getContactPhoto(sUrl, listener);
    }

    /**
     * Each value is applied only when both the value and its view exist, so a null value never
     * clears text, and calls made before the view exists only store the value.
     */
    private void updateView() {
    	if(bitmap!=null && ivImage!= null) {
    		ivImage.setImageBitmap(bitmap);
    	}
    	if(title!=null && tvTitle!= null) {
    		tvTitle.setText(title);
    	}
    	if(desc!=null && tvDescription!= null) {
    		tvDescription.setText(desc);
    	}
    	if(price!=null && tvPrice!= null) {
    		tvPrice.setText(price);
    	}
    }
}
