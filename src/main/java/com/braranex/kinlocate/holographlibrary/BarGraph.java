package com.braranex.kinlocate.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws its bars side by side, scaled to the largest value, each with its name below and its value
 * above. With the popup shown the value sits in a dark bubble, otherwise it is drawn in the bar's
 * value colour.
 */
public class BarGraph extends View {

	private ArrayList<Bar> bars = new ArrayList<Bar>();
	private boolean showPopup = true;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBars(ArrayList<Bar> bars) {
		this.bars = bars;
		invalidate();
	}

	public void setShowPopup(boolean show) {
		showPopup = show;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bars == null || bars.isEmpty())
			return;

		float textSize = 14 * getResources().getDisplayMetrics().scaledDensity;
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);

		int max = 1;
		for (Bar bar : bars)
			max = Math.max(max, bar.getValue());

		float top = textSize * 2;
		float bottom = getHeight() - textSize * 1.5f;
		float slot = getWidth() / (float) bars.size();
		for (int i = 0; i < bars.size(); i++) {
			Bar bar = bars.get(i);
			float left = i * slot + slot / 4;
			float right = (i + 1) * slot - slot / 4;
			float center = (left + right) / 2;
			float barTop = bottom - (bottom - top) * Math.max(bar.getValue(), 0) / max;

			paint.setColor(bar.getColor());
			canvas.drawRect(left, barTop, right, bottom, paint);

			paint.setColor(bar.getValueColor());
			canvas.drawText(bar.getName(), center, getHeight() - textSize * 0.3f, paint);

			String value = String.valueOf(bar.getValue());
			if (showPopup) {
				float half = paint.measureText(value) / 2 + textSize / 2;
				paint.setColor(Color.DKGRAY);
				canvas.drawRoundRect(new RectF(center - half, barTop - textSize * 1.8f, center + half, barTop - textSize * 0.2f), textSize / 3, textSize / 3, paint);
				paint.setColor(Color.WHITE);
			}
			canvas.drawText(value, center, barTop - textSize * 0.6f, paint);
		}
	}
}
