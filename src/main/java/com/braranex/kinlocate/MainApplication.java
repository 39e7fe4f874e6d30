package com.braranex.kinlocate;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.braranex.kinlocate.objects.StartData;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Application object. It holds the start data every screen reads, the chosen car, the screen a
 * notification asks to open, the analytics trackers and the free-data dialog listener.
 */
public class MainApplication extends Application {

	private static final String PROPERTY_ID = "YOUR_GA_PROPERTY_ID";

	/**
	 * Filled by setValuesFromXML from every start reply. Created here so no screen reads null.
	 */
	public static StartData startData = new StartData();

	/**
	 * Chosen car in ParentView; -1 is the add-car slot.
	 */
	public static int indexCar = 0;

	/**
	 * "premium", "store" or null: the screen ParentView opens on its next resume.
	 */
	public String openActivity = null;

	private static OnEventDialogListener eventDialogListener = null;

	public enum TrackerName {
		APP_TRACKER
	}

	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}

	public interface OnEventDialogListener {
		public void onData(boolean bResult);
	}

	public static void setOnEventDialogListener(OnEventDialogListener listener) {
		eventDialogListener = listener;
	}

	/**
	 * Called by the sponsored-data SDK when it knows whether free data is available. The listener
	 * shows a dialog, so it is called on the UI thread.
	 */
	public static void notifyEventDialog(final boolean available) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					notifyEventDialog(available);
				}
			});
		} else if (eventDialogListener != null) {
			eventDialogListener.onData(available);
		}
	}
}
