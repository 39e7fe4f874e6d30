/* Stand-in for the sponsored-data SDK's discovery alarm receiver: runs discovery again. */
package com.lordatra.smi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordatra.smi.discovery.DiscoveryThread;

public class NetworkChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		new DiscoveryThread(context.getApplicationContext()).start();
	}
}
