/*
 * Shows a preference row with a member's picture, name and badge text. Setters store values and
 * push them into the views when these exist, and onCreateView inflates the layout, binds the views
 * and replays the stored values. The picture is downloaded asynchronously from the dataimages
 * folder on a fixed host, and the result is shown through setBitmap. The context must be an
 * Activity, since its layout inflater is used.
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
import android.widget.TextView;

import com.braranex.kinlocate.R;
import com.braranex.kinlocate.common.AppServerMethods;

public class ItemFamilyMemberPreference extends Preference {
	private Context pContext = null;
	private ImageView ivImage = null;
	private TextView tvName = null;
	private TextView tvBadge = null;
	private Bitmap bitmap = null;
	private String picturePath = null;
	private String name = null;
	private String badge = null;

	public ItemFamilyMemberPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        pContext = context;
        setLayoutResource(R.layout.custom_family_member_preference);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
		View view = ((Activity) pContext).getLayoutInflater().inflate(R.layout.custom_family_member_preference, parent, false);
		// The image goes in imageView1, the name in textView1 and the badge in textView2.
		ivImage = (ImageView) view.findViewById(R.id.imageView1);
		tvName = (TextView) view.findViewById(R.id.textView1);
		tvBadge = (TextView) view.findViewById(R.id.textView2);
		updateView();
		// A path set before the view existed is fetched here, and each new view starts another
		// download.
		if (picturePath!=null && picturePath.length()>0 && ivImage!=null)
			setUrlImage("http://pic.photohost.example/dataimages/" + picturePath);
        return view;
    }

    public ImageView getImageView() {
    	return ivImage;
    }

    public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		updateView();
	}

    public void setName(String name) {
		this.name = name;
		updateView();
	}

    public void setBadge(String badge) {
		this.badge = badge;
		updateView();
	}

    public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
		// Downloads only once the image view exists; otherwise the fetch waits for onCreateView.
		if (picturePath!=null && picturePath.length()>0 && ivImage!=null)
			setUrlImage("http://pic.photohost.example/dataimages/" + picturePath);
	}

    /**
     * A null bitmap from the download leaves the current picture unchanged.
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
     * Each value is applied only when both it and its view are non-null, so null values never
     * clear the view, and setters called early just store their value.
     */
    private void updateView() {
    	if(bitmap!=null && ivImage!= null) {
    		ivImage.setImageBitmap(bitmap);
    	}
    	if(name!=null && tvName!= null) {
    		tvName.setText(name);
    	}
    	if(badge!=null && tvBadge!= null) {
    		tvBadge.setText(badge);
    	}
    }
}
