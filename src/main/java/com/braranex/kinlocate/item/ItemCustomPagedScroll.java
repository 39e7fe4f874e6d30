/*
 * Pages horizontally through items built from tab-separated strings, snapping to whole-page
 * offsets and optionally advancing on a timer. setFeatureItems adds the row container but defers
 * building pages until a global layout after onSizeChanged has set a nonzero width. The touch
 * listener and automaticSlider both change mActiveFeature, scroll to mActiveFeature times the view
 * width, and update the page control and move listener. setInterval must be called before
 * setFeatureItems, since the timer is created only there. A move listener is needed whenever a
 * page control is attached, and a tap listener before the first tap.
 */
package com.braranex.kinlocate.item;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranex.kinlocate.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ItemCustomPagedScroll extends HorizontalScrollView {
	private static final int SWIPE_MIN_DISTANCE = 30;
	/**
	 * Each entry's toString() must hold at least three tab-separated fields: image path, title and
	 * text.
	 */
	private ArrayList mItems = null;
	private int mActiveFeature = 0;
	private OnMovePageListener mOnMovePageListener = null;
	private OnTapListener mOnTapListener = null;
	private ItemPageControl pageControl;
	private int width = 0;
	private boolean sized = false;
	/**
	 * In milliseconds; zero or less leaves automatic sliding off.
	 */
	private int interval = 0; //Tiempo de intervalo de diapositiva automatica
	private Timer timer;

	public ItemCustomPagedScroll(Context context) {
		super(context);
	}

	public ItemCustomPagedScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemCustomPagedScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPageControl(ItemPageControl pageControl) {
		this.pageControl = pageControl;
	}

	public void setInterval(int interval) {
		// Positive values under one second are raised to 1000, e.g. 300 becomes 1000; zero and
		// negatives pass through unchanged.
		if (interval>0 && interval<1000)
			interval = 1000;
		this.interval = interval;
	}

	public void setFeatureItems(ArrayList items) {
		LinearLayout internalWrapper = new LinearLayout(getContext());
		internalWrapper.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
		addView(internalWrapper);
		mItems = items;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		final int screenWidth = metrics.widthPixels;
		// The density cancels out, leaving a 3:2 width-to-height image, e.g. a width of 1080 gives
		// a height of 720.
		final int screenHeight = (int) (200*metrics.density*screenWidth/(300*metrics.density));
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// sized makes the pages get built only once, and width > 0 waits for
				// onSizeChanged, because each page is one view width wide.
				if (!sized && width>0) {
					sized = true;
					for (int i = 0; i < mItems.size(); i++) {
						LinearLayout featureLayout = (LinearLayout) View.inflate(getContext(), R.layout.custom_paged_scroll, null);
						featureLayout.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
						ItemImageView iv = (ItemImageView)featureLayout.findViewById(R.id.image);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
						iv.setLayoutParams(params);
						// The -1 limit keeps trailing empty fields, so "a.jpg\tTitle\t" still
						// splits into three parts and index 2 is an empty string.
						iv.setUrlImage("http://pic.photohost.example/" + mItems.get(i).toString().split("\t",-1)[0]);
						TextView tvTitle = (TextView)featureLayout.findViewById(R.id.title);
						tvTitle.setText(mItems.get(i).toString().split("\t",-1)[1]);
						TextView tv = (TextView)featureLayout.findViewById(R.id.text);
						tv.setText(mItems.get(i).toString().split("\t",-1)[2]);
						internalWrapper.addView(featureLayout);
					}
				}
			}});
		if (interval>0) {
			timer = new Timer();
			automaticSlider();
		}
		setOnTouchListener(new View.OnTouchListener() {
			float x1, y1, x2, y2;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x1 = event.getX();
					y1 = event.getY();
					return false;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					x2 = event.getX();
					y2 = event.getY();
					// A release more than 30 dp left of the press moves forward one page; a drag
					// the other way moves back one.
					if (x1 - x2 > getResources().getDisplayMetrics().density*SWIPE_MIN_DISTANCE) {
						int featureWidth = getMeasuredWidth();
						// Clamped at the last page, e.g. with 3 items page 2 stays 2.
						mActiveFeature = (mActiveFeature < (mItems.size() - 1)) ? mActiveFeature + 1 : mItems.size() -1;
						smoothScrollTo(mActiveFeature * featureWidth, 0);
						if (pageControl != null) {
							pageControl.setSelectedPage(mActiveFeature);
							mOnMovePageListener.onData(mActiveFeature);
						}
						return true;
					}
					else if (x2 - x1 > getResources().getDisplayMetrics().density*SWIPE_MIN_DISTANCE) {
						int featureWidth = getMeasuredWidth();
						mActiveFeature = (mActiveFeature > 0) ? mActiveFeature - 1 : 0;
						smoothScrollTo(mActiveFeature * featureWidth, 0);
						if (pageControl != null) {
							pageControl.setSelectedPage(mActiveFeature);
							mOnMovePageListener.onData(mActiveFeature);
						}
						return true;
					}
					// Without a swipe, the position is rounded to the nearest page: with width
					// 1000 and scrollX 1600, (1600 + 500) / 1000 = 2, so it scrolls to 2000.
					int scrollX = getScrollX();
					int featureWidth = v.getMeasuredWidth();
					mActiveFeature = ((scrollX + (featureWidth/2))/featureWidth);
					int scrollTo = mActiveFeature*featureWidth;
					smoothScrollTo(scrollTo, 0);
					// A release within 10 dp horizontally and 5 dp vertically of the press counts
					// as a tap on the snapped page.
					if (Math.abs(x2-x1)<=10*getResources().getDisplayMetrics().density && Math.abs(y2-y1)<=5*getResources().getDisplayMetrics().density)
						mOnTapListener.onData(mActiveFeature);
					return true;
				} else {
					x2 = event.getX();
					// A drag beyond 30 dp during a move stops auto-sliding for good, since a
					// cancelled Timer accepts no new tasks.
					if (Math.abs(x1-x2)>getResources().getDisplayMetrics().density*30 && timer!=null) {
						try {
							timer.cancel();
						}
						catch (Exception ex) {}
					}
				}
				return false;
			}
		});
	}

	public int getCurrentPage() {
		return mActiveFeature;
	}

	/**
	 * Schedules one step after interval ms; the TimerTask runs on the timer's thread, so the page
	 * change is posted to the main looper. Each step schedules the next until the last page is
	 * reached, then cancels the timer, so sliding stops at the end instead of wrapping. Scheduling
	 * on a cancelled timer throws IllegalStateException, which is caught, so a step after a drag
	 * or a detach is just dropped.
	 */
	public void automaticSlider() {
        try {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	new Handler(Looper.getMainLooper()).post(new Runnable() {
            		@Override
            		public void run() {
            			int featureWidth = getMeasuredWidth();
						mActiveFeature = (mActiveFeature < (mItems.size() - 1)) ? mActiveFeature + 1 : mItems.size() -1;
						smoothScrollTo(mActiveFeature * featureWidth, 0);
						if (pageControl != null) {
							pageControl.setSelectedPage(mActiveFeature);
							mOnMovePageListener.onData(mActiveFeature);
						}
						if (mActiveFeature<mItems.size()-1)
							automaticSlider();
						else
							timer.cancel();
            		}
            	});
            }
        }, interval);
        } catch (IllegalStateException ex) {}
    }

	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The width saved here is what the layout listener in setFeatureItems waits for.
		width = w;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops pending slides once the view leaves the window.
		if (timer != null)
			timer.cancel();
	}

	//Set Listener
	public void setMovePageListener(OnMovePageListener listener) {
		mOnMovePageListener = listener;//Add Callback
	}

	//Set Listener
	public void setOnTapListener(OnTapListener listener) {
		mOnTapListener = listener;//Add Callback
	}

	//Listener Methods
	public interface OnMovePageListener {
		public abstract void onData(int iPosition);
	}

	//Listener Methods
	public interface OnTapListener {
		public abstract void onData(int iPosition);
	}
}
