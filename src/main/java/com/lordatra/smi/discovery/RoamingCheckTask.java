package com.lordatra.smi.discovery;

import android.telephony.TelephonyManager;

import com.lordatra.smi.core.AnalyticsLogger;

import java.util.TimerTask;

/**
 * Each run compares the live roaming flag with the stored one and acts only on a transition.
 */
final class RoamingCheckTask extends TimerTask {
    private static final byte[] encodedStrings = {
        70, -47, 29, 53, -9, 6, -2, -10, 28, -15, 11, -5, 4, -8, -72, 67,
        0, 14, -16, -3, 16, -12, 5, -2, -79, 69, -6, 7, 2, -8, -2, -69,
        0, -1, -1, 28, -15, 11, -5, 4, -8, -20, 20, 3, -9, 12, -31, 12,
        17, -9, -76, 83, -12, 3, -9, 12, -83, 69, 2, 8, -14, -2, -68
    };
    private static int seed = 171;
    final RoamingMonitor monitor;

    RoamingCheckTask(RoamingMonitor monitor) {
        this.monitor = monitor;
    }

    // Decodes a string from the table; each byte follows from the previous one and the next table entry
    private static String decode(int shorten, int offset, int start) {
        // The output has 29 - shorten bytes. The first byte is start * 30 + 82, and each later
        // byte is the previous one plus table[index] plus 1. The first table read is at 35 -
        // offset.
        int length = 29 - shorten;
        int index = 34 - offset;
        byte[] table = encodedStrings;
        int value = start * 30 + 82;

        byte[] result = new byte[length];
        int lastIndex = length - 1;
        int written;
        if (table == null) {
            written = -1;
            value = lastIndex + value + 1;
        } else {
            written = -1;
        }

        while (true) {
            written++;
            result[written] = (byte) value;
            if (written == lastIndex) {
                return new String(result, 0);
            }
            index++;
            value = table[index] + value + 1;
        }
    }

    @Override
    public final void run() {
        byte paramKey = encodedStrings[16];
        decode(paramKey, paramKey, paramKey);

        // Check roaming state
        TelephonyManager telephonyManager = (TelephonyManager) monitor.context.getSystemService(
            decode(24, -encodedStrings[46], -encodedStrings[33]));
        boolean currentRoaming = telephonyManager.isNetworkRoaming();
        if (RoamingMonitor.hasRoamingChanged(currentRoaming, DiscoveryState.getStoredRoaming())) {
            // The new flag is stored before the discovery check. A change seen while discovered is
            // therefore recorded and is not reported later.
            DiscoveryState.setStoredRoaming(currentRoaming);
            // When discovered, neither startRoaming nor stopRoaming is sent for this change.
            if (DiscoveryState.isDiscovered()) {
                return;
            }

            if (currentRoaming) {
                // The exception is caught here because a scheduleWithFixedDelay task that throws
                // out of run is never run again.
                try {
                    AnalyticsLogger.startRoaming();
                } catch (Exception e) {
                    int key = -encodedStrings[33];
                    decode(key, key | 26, encodedStrings[16]);
                }
            } else {
                try {
                    AnalyticsLogger.stopRoaming();
                } catch (Exception e) {
                    int key = -encodedStrings[33];
                    decode(key, key | 26, encodedStrings[16]);
                }
            }
        }
    }
}
