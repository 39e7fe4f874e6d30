package com.braranex.kinlocate.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's Button, used from layouts.
 */
public class ItemCustomButton extends Button {

	public ItemCustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
