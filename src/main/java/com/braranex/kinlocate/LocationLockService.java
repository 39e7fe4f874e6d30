package com.braranex.kinlocate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.braranex.kinlocate.common.AppConstants;

/**
 * Started by TableView and at boot. Each start sends the location once (LocationScanner) and sets
 * the alarm that sends it again every UPDATE_INTERVAL minutes (15 unless stored).
 */
public class LocationLockService extends Service {

	private static final int DEFAULT_UPDATE_INTERVAL_MINUTES = 15;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		long interval = prefs.getInt(AppConstants.AppPreferences.UPDATE_INTERVAL, DEFAULT_UPDATE_INTERVAL_MINUTES) * 60000L;

		Intent sendLocation = new Intent(this, LocationScanner.class);
		sendLocation.setAction(AppConstants.SEND_LOCATION);
		sendBroadcast(sendLocation);
		prefs.edit().putLong(AppConstants.AppPreferences.LOCATION_LAST_TIME_MILLIS, System.currentTimeMillis()).commit();

		// An explicit broadcast still reaches the receiver while the app is in the background. The
		// same PendingIntent replaces the alarm of an earlier start.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, sendLocation,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + interval, interval, pendingIntent);

		return START_STICKY;
	}
}
