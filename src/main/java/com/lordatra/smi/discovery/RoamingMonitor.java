package com.lordatra.smi.discovery;

import android.content.Context;

import com.lordatra.smi.core.AnalyticsLogger;

import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Holds at most one periodic roaming check on AnalyticsLogger.executor. start schedules it and
 * stop cancels it.
 */
public final class RoamingMonitor {
    // Encoded string table
    static final byte[] encodedStrings = {87, -20, -58, -94, -12, 31, -31, 12, -14, 2, -7, 5,
        18, -35, 17, -21, 13, 32, -39, 5, -15, 5, 0, -1, 66, -80,
        7, -20, 85, -85, -3, 17, -21, 82, -28, 24, -3, 3, -3, 70,
        -3, -49, -31, 6, 66, -53, -35, 17, -21, 82, -28, 24, -31, 15,
        -14, 23, -23, -6, 6, -15, 28, -15, -20, 6
    };

    static int seed = 70;

    /**
     * Static initializers run in textual order, so encodedStrings is already filled when this
     * runs. Moving this field above the table would break that.
     */
    private static String paramVal = decode(-encodedStrings[45], encodedStrings[22], -encodedStrings[1]);

    private TimerTask task;
    private ScheduledFuture future = null;

    Context context = null;

    public RoamingMonitor(Context context) {
        this.context = context;
    }

    // Decodes a string from the table; each byte follows from the previous one and the next table entry
    static String decode(int start, int offset, int shorten) {
        // The output has 33 - shorten bytes, so shorten 1 gives 32. The first byte is start + 32,
        // and each later byte is the previous one minus table[index] minus 2.
        int length = 33 - shorten;
        byte[] table = encodedStrings;
        int value = start + 32;
        int index = 51 - offset;
        byte[] result = new byte[length];
        int written;
        if (table == null) {
            value = -value + length - 2;
            written = 0;
        } else {
            written = 0;
        }
        while (true) {
            int next = written + 1;
            result[written] = (byte) value;
            index++;
            if (next == length) {
                // The hibyte constructor maps each byte to a char with a zero high byte, so no
                // charset is involved.
                return new String(result, 0);
            }
            value = -table[index] + value - 2;
            written = next;
        }
    }

    static boolean hasRoamingChanged(boolean roaming, boolean storedStatus) {
        // Change message, built but not used
        StringBuilder sb = new StringBuilder();
        sb.append(decode(seed + 3, 3 + 45, encodedStrings[22]));
        sb.append(roaming);
        sb.append(decode(encodedStrings[22], encodedStrings[22] | 11, -encodedStrings[15]));
        sb.append(storedStatus);

        // The result is true only when the two flags differ.
        return roaming != storedStatus;
    }

    private void createTask() {
        this.task = new RoamingCheckTask(this);
    }

    private static String getParamVal() {
        return paramVal;
    }

    public final void stop() {
        int key = encodedStrings[33] + 1;
        int arg1 = key & 60;
        int arg2 = arg1 | 11;
        decode(key, arg1, arg2);

        // future is null when start never ran or stop already ran, so stop may be called at any
        // time.
        if (future != null) {
            // Passing false lets a check that is already running finish instead of interrupting
            // it.
            future.cancel(false);
        }
        future = null;
        task = null;
    }

    /**
     * timer is in minutes. It is the first delay and also the gap between the end of one run and
     * the start of the next.
     */
    public final void start(int timer) {
        // Cancel any check scheduled by an earlier start
        if (future != null) {
            future.cancel(false);
        }

        // Create task
        this.task = new RoamingCheckTask(this);

        // Schedule task
        future = AnalyticsLogger.executor.scheduleWithFixedDelay(task, timer, timer, TimeUnit.MINUTES);
    }
}
