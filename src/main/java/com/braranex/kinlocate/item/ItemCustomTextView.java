package com.braranex.kinlocate.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's TextView, used from layouts.
 */
public class ItemCustomTextView extends TextView {

	public ItemCustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
