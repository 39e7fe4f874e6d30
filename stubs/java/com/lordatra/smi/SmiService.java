/* Stand-in for the sponsored-data SDK's video service: the download core is missing, so each start ends at once. */
package com.lordatra.smi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SmiService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
