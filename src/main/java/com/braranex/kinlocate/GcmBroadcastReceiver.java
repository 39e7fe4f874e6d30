package com.braranex.kinlocate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braranex.kinlocate.common.AppConstants.AppNotifications;
import com.braranex.kinlocate.common.AppMethods;

/**
 * Receives a GCM push, whose extras carry the fields of the server's notification record, and
 * posts it in the status bar. A push without a title gets the app's name.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String title = intent.getStringExtra(AppNotifications.NOTIFICATION_TITLE);
		AppMethods.sendNotification(context, title != null ? title : context.getString(R.string.app_name),
				intent.getStringExtra(AppNotifications.NOTIFICATION_TEXT), intent.getStringExtra(AppNotifications.NOTIFICATION_TICKER),
				intent.getStringExtra(AppNotifications.NOTIFICATION_ACTION), intent.getStringExtra(AppNotifications.NOTIFICATION_LABEL),
				intent.getStringExtra(AppNotifications.NOTIFICATION_TYPE));
	}
}
