/*
 * Draws a row of page dots centred horizontally at the top of the view, with the selected page
 * shown lighter. setNumPages and setSelectedPage store their value and call invalidate(), so
 * onDraw repaints with the new state. ItemCustomPagedScroll calls setSelectedPage as its pages
 * change.
 */
package com.braranex.kinlocate.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ItemPageControl extends View {
	/**
	 * Both values are in dp and are multiplied by the screen density when drawing.
	 */
	private static final float RADIUS = 4;
	private static final float SPACE = 3;
    private int selectedPage;
    private int numPages;
    Paint paint = new Paint();

    public ItemPageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumPages(int numPages) {
        this.numPages = numPages;
        invalidate();
    }

    public int getNumPages() {
        return numPages;
    }

    public void setSelectedPage(int selectedPage) {
        this.selectedPage = selectedPage;
        invalidate();
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);

    	int width = getWidth();

    	float cx;
    	float cy;
    	//Start Points
    	cx = width/2-(numPages-1)*((RADIUS*getResources().getDisplayMetrics().density+SPACE*getResources().getDisplayMetrics().density)*2)/2;
    	// cy equals the radius, so the dots touch the top edge of the view.
    	cy = RADIUS*getResources().getDisplayMetrics().density;

    	canvas.save();
    	for (int i = 0; i < numPages; i++) {
    		// If selectedPage is outside 0 to numPages − 1, no dot is highlighted.
    		if (i == selectedPage) {
    			paint.setColor(Color.LTGRAY);
    			canvas.drawCircle(cx, cy, RADIUS*getResources().getDisplayMetrics().density, paint);
			} else {
				paint.setColor(Color.GRAY);
				canvas.drawCircle(cx, cy, RADIUS*getResources().getDisplayMetrics().density, paint);
			}

    		cx += (RADIUS*getResources().getDisplayMetrics().density+SPACE*getResources().getDisplayMetrics().density)*2;
    	}
    	canvas.restore();
    }
}
