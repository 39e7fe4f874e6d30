/*
 * Starts LocationLockService whenever this receiver gets a broadcast, logging each attempt; any
 * exception from startService is caught and only logged, so it never escapes onReceive.
 */
package com.braranex.kinlocate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StartupReceiver extends BroadcastReceiver 
{
	final private static String TAG = "kinlocate";
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		 try 
		 {
			 Log.d(TAG, "startUpService ");
			 context.startService(new Intent(context,LocationLockService.class));
		 }
		 catch (Exception error) 
		 {
			 Log.e(TAG, "Error on startUpService: " + error.getMessage());
		 }
	}
}
