package com.braranex.kinlocate;

import android.content.Context;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

/**
 * Reads the phone's identity and cell data from the TelephonyManager. Numbers that are unknown
 * or not allowed read as 0.
 */
public class KLPhone {

	private Context context;
	private TelephonyManager telephonyManager;

	public KLPhone(Context context) {
		this.context = context;
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * MCC and MNC of the SIM ("21407"), or of the network when there is no SIM.
	 */
	public String getSimoperator() {
		String operator = telephonyManager.getSimOperator();
		if (operator == null || operator.length() < 4) {
			operator = telephonyManager.getNetworkOperator();
		}
		return operator;
	}

	public int getMcc() {
		try {
			return Integer.parseInt(getSimoperator().substring(0, 3));
		} catch (Exception e) {
			return 0;
		}
	}

	public int getMnc() {
		try {
			return Integer.parseInt(getSimoperator().substring(3));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The IMEI, the app's identity on the server. Where the system refuses it (Android 10 and
	 * later), the device's ANDROID_ID stands in.
	 */
	public String getDeviceId() {
		String deviceId = null;
		try {
			deviceId = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			Log.e("kinlocate", "KLPhone getDeviceId: " + e.getMessage());
		}
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}

	public int getLac() {
		GsmCellLocation cell = getGsmCellLocation();
		return cell != null ? Math.max(cell.getLac(), 0) : 0;
	}

	public int getCellId() {
		GsmCellLocation cell = getGsmCellLocation();
		return cell != null ? Math.max(cell.getCid(), 0) : 0;
	}

	private GsmCellLocation getGsmCellLocation() {
		try {
			CellLocation cell = telephonyManager.getCellLocation();
			if (cell instanceof GsmCellLocation) {
				return (GsmCellLocation) cell;
			}
		} catch (SecurityException e) {
			Log.e("kinlocate", "KLPhone getCellLocation: " + e.getMessage());
		}
		return null;
	}
}
