package com.lordatra.smi.discovery;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

/**
 * Digests the current time rounded down to a quarter hour. Every call within the same 15-minute
 * window returns the same hex string.
 */
public final class TokenGenerator {

    // Encoded string table
    private static final byte[] encodedStrings = {72, 84, -34, 6, 4, -13, 35, 13, 9, 18, 19, -68, 7, -6, -1, 9, 3, 44, 28, -8, 6, 68,
            -9, 2, 5, -2, 14, -2, -16, -11, -2, 15, 8, 0, 19, -25, 6, 8, -7, 13, 9, 22, -2};

    private static int seed = 238;

    private static final String SERVICE_TOKEN = "ServiceToken";

    // Calendar fields and quarter-hour bucket bounds
    private static final int MINUTE_FIELD = 12;
    private static final int THIRD_BUCKET_END = 45;
    private static final int SECOND_BUCKET_END = 30;
    private static final int FIRST_BUCKET_END = 15;
    private static final int ZERO_VALUE = 0;
    private static final int SECOND_FIELD = 13;
    private static final int MILLISECOND_FIELD = 14;

    /**
     * Generate a "Bucket Hash" for the current time period
     */
    public static String currentBucketHash() {
        // ret stays null if any step below throws, so callers get null rather than an exception.
        String ret = null;
        try {
            // Context
            StringBuilder sb = new StringBuilder();

            // Current bucketed time
            long millis = System.currentTimeMillis();
            // Initialize date
            Date today = new Date(millis);
            // Get calendar
            Calendar calendar = Calendar.getInstance();
            // Set to today
            calendar.setTime(today);
            // Zero out the milliseconds
            calendar.set(MILLISECOND_FIELD, ZERO_VALUE);
            // Zero out the seconds
            calendar.set(SECOND_FIELD, ZERO_VALUE);

            // Get minutes
            int minutes = calendar.get(MINUTE_FIELD);

            // Bucket the minutes
            if (minutes >= ZERO_VALUE && minutes < FIRST_BUCKET_END) {
                calendar.set(MINUTE_FIELD, ZERO_VALUE);
            } else if (minutes >= FIRST_BUCKET_END && minutes < SECOND_BUCKET_END) {
                calendar.set(MINUTE_FIELD, FIRST_BUCKET_END);
            } else if (minutes >= SECOND_BUCKET_END && minutes < THIRD_BUCKET_END) {
                calendar.set(MINUTE_FIELD, SECOND_BUCKET_END);
            } else {
                calendar.set(MINUTE_FIELD, THIRD_BUCKET_END);
            }

            // Millis of bucketed time
            long bucketed = calendar.getTimeInMillis();
            // Add millis to context
            sb.append(bucketed);
            // Transcribe
            String input = sb.toString();

            // Digest
            int cStart = -encodedStrings[2];
            int cEnd = -encodedStrings[29];
            MessageDigest md = MessageDigest.getInstance(decode(cStart, cEnd, cEnd));
            // The byte count passed is input.length(). That equals the encoded length only while
            // every character encodes to one byte, which holds for the decimal digits and minus
            // sign of a long in single-byte encodings.
            md.update(input.getBytes(decode(encodedStrings[26], encodedStrings[3], encodedStrings[33])), 0, input.length());

            // Get string representation of digest
            ret = toHex(md.digest());
        } catch (Exception ex) {
            // On failure both decoded strings are dropped and the method returns null.
            decode(encodedStrings[41] + 1, encodedStrings[4], -encodedStrings[29]);
            decode(encodedStrings[14], encodedStrings[33], -encodedStrings[14]);
        }
        return ret;
    }

    // Decodes a string from the table; each byte follows from the previous one and the next table entry
    private static String decode(int offset, int shorten, int start) {
        // The output has 16 - shorten bytes, and the first byte is 105 - 2 * start, so start 0
        // gives 105. Each later byte is the previous one minus table[index] plus 2, with the first
        // read at offset + 5.
        int length = 16 - shorten;
        int index = offset + 4;
        byte[] table = encodedStrings;
        int value = 105 - 2 * start;

        byte[] result = new byte[length];
        int resultIndex = 0;

        if (table == null) {
            resultIndex = 0;
            value = -length + value + 2;
        }

        do {
            result[resultIndex] = (byte) value;
            if (++resultIndex != length) {
                index++;
                value = -table[index] + value + 2;
            } else {
                return new String(result, 0);
            }
        } while (true);
    }

    /**
     * Hash a string and return the digest as hex
     */
    private static String hashString(String input) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Hash digest
        int cStart = -encodedStrings[2];
        int cEnd = -encodedStrings[29];
        MessageDigest md = MessageDigest.getInstance(decode(cStart, cEnd, cEnd));
        // input.length() is used as the byte count, as above. Characters that encode to more than
        // one byte would leave the tail of the input unhashed.
        md.update(input.getBytes(decode(encodedStrings[26], encodedStrings[3], encodedStrings[33])), 0, input.length());
        String ret = toHex(md.digest());
        return ret;
    }

    /**
     * Get a hex string representation of a byte array.
     */
    private static String toHex(byte[] arr) {
        // Writes two lowercase hex digits per byte, high nibble first. For example, -1 gives "ff"
        // and 10 gives "0a", so the output is twice the input length.
        StringBuilder sb = new StringBuilder();
        // Iterate over bytes and add hex rep to context
        for (byte b : arr) {
            int count = 0;
            // The byte is sign-extended to int before the shift, so the mask is needed. For
            // example, -1 >>> 4 is 0x0fffffff, and masking leaves 15.
            int hi = (b >>> 4) & 0x0f;

            // Add 'h' / 'l' portions
            do {
                if (hi >= 0 && hi <= 9) {
                    sb.append((char) ('0' + hi));
                } else {
                    sb.append((char) ('a' + (hi - 10)));
                }
                hi = b & 0x0f;
            } while (count++ <= 0);

        }
        return sb.toString();
    }

    /**
     * Get bucketed time in milliseconds
     */
    private static long currentBucketMillis() {
        // Current bucketed time
        long millis = System.currentTimeMillis();
        // Initialize date
        Date today = new Date(millis);
        // Get calendar
        Calendar calendar = Calendar.getInstance();
        // Set to today
        calendar.setTime(today);
        // Zero out the milliseconds
        calendar.set(MILLISECOND_FIELD, ZERO_VALUE);
        // Zero out the seconds
        calendar.set(SECOND_FIELD, ZERO_VALUE);

        // Get minutes
        int minutes = calendar.get(MINUTE_FIELD);

        // Bucket the minutes
        if (minutes >= ZERO_VALUE && minutes < FIRST_BUCKET_END) {
            calendar.set(MINUTE_FIELD, ZERO_VALUE);
        } else if (minutes >= FIRST_BUCKET_END && minutes < SECOND_BUCKET_END) {
            calendar.set(MINUTE_FIELD, FIRST_BUCKET_END);
        } else if (minutes >= SECOND_BUCKET_END && minutes < THIRD_BUCKET_END) {
            calendar.set(MINUTE_FIELD, SECOND_BUCKET_END);
        } else {
            calendar.set(MINUTE_FIELD, THIRD_BUCKET_END);
        }

        // Millis of bucketed time
        return calendar.getTimeInMillis();
    }
}
