package com.braranex.kinlocate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.braranex.kinlocate.common.AppConstants;
import com.braranex.kinlocate.common.AppServerMethods;

/**
 * On the "sendlocation" broadcast, sends the server this phone's last known position with its
 * battery level, signal level and whether location is switched on (request setLocation).
 */
public class LocationScanner extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!AppConstants.SEND_LOCATION.equals(intent.getAction()))
			return;

		// The newest fix of the GPS and network providers, and whether either is on.
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		boolean locationEnabled = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				locationEnabled |= locationManager.isProviderEnabled(provider);
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() > location.getTime()))
					location = last;
			} catch (Exception e) {
				Log.e("kinlocate", "LocationScanner " + provider + ": " + e.getMessage());
			}
		}

		// Battery percentage from the sticky battery broadcast, 0 when unknown.
		int battery = 0;
		Intent batteryStatus = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (batteryStatus != null) {
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			if (level >= 0 && scale > 0)
				battery = level * 100 / scale;
		}

		// Signal level 0..4 as a percentage (0, 25 ... 100), 0 when unknown.
		int signal = 0;
		if (Build.VERSION.SDK_INT >= 28) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			SignalStrength signalStrength = telephonyManager.getSignalStrength();
			if (signalStrength != null)
				signal = signalStrength.getLevel() * 25;
		}

		String lat = null, lon = null, accuracy = null;
		if (location != null) {
			lat = String.valueOf(location.getLatitude());
			lon = String.valueOf(location.getLongitude());
			accuracy = String.valueOf((int) location.getAccuracy());
		}
		new AppServerMethods().setLocation(context, lat, lon, accuracy, String.valueOf(battery),
				String.valueOf(signal), String.valueOf(locationEnabled), null);
	}
}
