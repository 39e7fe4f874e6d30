package com.lordatra.smi.discovery;

import java.util.TimerTask;

final class WatchdogTask extends TimerTask {
    private static final byte[] encodedStrings = {
        18, -47, 124, -103, 50, -22, 1, 10, 3, -12, 5, -2, -79, -1, 25, -27,
        -4, -18, 11, 6, 20, 3, -9, 12, -31, 12, 17, -9, -76, 83, -12, 3,
        -9, 12, -83, 69, 2, 8, -14, -2, -68
    };
    private static int seed = 147;
    final ServiceWatchdog owner;

    WatchdogTask(ServiceWatchdog owner) {
        this.owner = owner;
    }

    // Decodes a string from the table; each byte follows from the previous one and the next table entry
    private static String decode(int size, int start, int offset) {
        // The output length is always a multiple of 13, and size 0 gives 13 bytes. The first byte
        // is start * 16 + 69, and each later byte is the previous one plus table[index] plus 1.
        // The first read is at 16 - 12 * offset.
        byte[] table = encodedStrings;
        int value = start * 16 + 69;
        int length = size * 13 + 13;
        int index = 16 - offset * 12;

        byte[] result = new byte[length];
        int lastIndex = length - 1;
        int resultIndex;

        if (table == null) {
            resultIndex = 0;
            value = index + value + 1;
            index++;
        } else {
            resultIndex = 0;
        }

        while (true) {
            result[resultIndex] = (byte) value;
            if (resultIndex == lastIndex) {
                return new String(result, 0);
            }
            resultIndex++;
            value = table[index] + value + 1;
            index++;
        }
    }

    @Override
    public final void run() {
        byte k = encodedStrings[6];
        decode(k, k, k - 1);

        // Create worker thread and start it
        try {
            // Wait for any earlier discovery thread to finish before starting another.
            if (this.owner.discoveryThread != null) {
                this.owner.discoveryThread.join();
            }
            this.owner.discoveryThread = new DiscoveryThread(this.owner.context);
            // run returns right after start while discovery continues on its own thread.
            this.owner.discoveryThread.start();
        } catch (InterruptedException ex) {
            // Message built but not used
            StringBuilder sb = new StringBuilder();
            sb.append(decode(encodedStrings[6] - 1, encodedStrings[6] - 1, encodedStrings[6]));
            sb.append(ex);
        }
    }
}
