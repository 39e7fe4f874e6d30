package com.lordatra.smi.discovery;

import android.content.Context;

import com.lordatra.smi.core.AnalyticsLogger;

import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Periodically runs WatchdogTask, which gives this object a new DiscoveryThread on each run using
 * context.
 */
public final class ServiceWatchdog {
    private static final byte[] encodedStrings = {
        54, 17, -16, -51, 10, 4, 10, -63, 10, 56, -4, 5, 28, -6, 8, -59,
        62, 38, -8, 21, -16, 30, 13, 1, 22, -21, 22, 27, 1, 38, -8, 21,
        -16, 30, 13, 1, 22, -21, 22, 27, 1
    };
    private static int seed = 176;
    /**
     * Runs at class load, after encodedStrings because static initializers run in textual order.
     */
    private static String paramVal = decode(encodedStrings[14] - 1, (encodedStrings[14] - 1) - 4, (encodedStrings[14] - 1) - 4 - 3);

    private TimerTask task;
    private ScheduledFuture future = null;
    Context context = null;
    String appKey = null;
    DiscoveryThread discoveryThread = null;

    /**
     * Private, so instances come only from code inside this class.
     */
    private ServiceWatchdog(String appKey, Context con) {
        decode(15, encodedStrings[23] - 1, encodedStrings[5]);
        this.appKey = appKey;
        this.context = con;
    }

    // Decodes a string from the table; each byte follows from the previous one and the next table entry
    private static String decode(int size, int start, int offset) {
        // The output has size + 6 bytes. The first byte is start * 6 + 67, and each later byte is
        // the previous one plus table[index] minus 9. The first read is at 29 - 5 * offset.
        int length = size + 6;
        byte[] table = encodedStrings;
        int value = start * 6 + 67;
        int resultIndex = -1;
        int index = 28 - offset * 5;

        byte[] result = new byte[length];
        int lastIndex = length - 1;

        if (table == null) {
            value = value + index - 9;
        }

        while (true) {
            resultIndex++;
            result[resultIndex] = (byte) value;
            if (resultIndex == lastIndex) {
                return new String(result, 0);
            }
            index++;
            value = table[index] + value - 9;
        }
    }

    private void createTask() {
        this.task = new WatchdogTask(this);
    }

    private void startPeriodic(int timer) {
        this.task = new WatchdogTask(this);
        // timer is in minutes and serves as both the first delay and the gap between runs.
        this.future = AnalyticsLogger.executor.scheduleWithFixedDelay(this.task, timer, timer, TimeUnit.MINUTES);
    }

    private void stopTask() {
        decode(encodedStrings[23] - 1, encodedStrings[14], encodedStrings[11]);
        // future is null if startPeriodic never ran, so stopTask may be called at any time.
        if (this.future != null) {
            this.future.cancel(false);
        }
        this.future = null;
        this.task = null;
    }

    private static String getParamVal() {
        return paramVal;
    }
}
