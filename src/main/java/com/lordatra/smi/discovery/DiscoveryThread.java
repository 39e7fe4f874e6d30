package com.lordatra.smi.discovery;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lordatra.smi.NetworkChangeReceiver;
import com.lordatra.smi.SmiSdk;
import com.lordatra.smi.timer.TimerManager;
import com.lordatra.smi.util.AnalyticsLogger;
import com.lordatra.smi.util.PreferencesProvider;
import com.lordatra.smi.labels.LabelCategory;
import com.lordatra.smi.labels.LabelKey;
import com.lordatra.smi.labels.Labels;
import com.lordatra.smi.net.ServerClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public final class DiscoveryThread extends Thread {

    private static final byte[] ENCODED_BYTES = (new byte[]{89, -35, 22, -5, -1, -14, -1, 2, -4, 18, -13, 5, -21, -6, -4, 12, 0, -12, 75, -69,
            -6, -11, 15, -13, -8, 16, -14, -8, 88, -83, 12, -15, 2, 0, 0, -2, -5, 13, 68, -81, 14, -18, -2, 9, -6, 6,
            70, -71, 4, -9, -4, 6, 0, 41, 25, 2, 67, -86, 4, 11, 2, -20, 14, 0, 2, -20, 18, -13, 3, 59, -71, 13, 1, -19,
            2, 12, 55, -63, 5, -21, -3, 0, 2, 2, 67, -81, 14, -18, -2, 13, 68, -84, -3, 17, -1, -3, -15, -1, 12, -16, 8,
            11, 4, 1, -7, -6, -4, 12, 0, -12, 75, -69, -6, -11, 15, -13, -8, 16, -14, -8, 88, -83, 12, -15, 2, 0, 0, -6,
            13, 42, 25, 21, 13, -18, 13, -14, -5, 12, 5, -3, -15, 6, -6, 6, 7, -3, -3, -18, 10, -7, 0, -15, -16, -1, 38,
            -28, -1, -3, -11, 3, -20, -1, -20, 77, -79, 2, 67, -70, -14, -1, 2, -4, 55, 25, -6, -4, 12, 0, -12, 75, -69,
            -6, -11, 15, -13, -8, 16, -14, -8, 88, -86, 2, 5, 75, 4, -2, 3, -14, -1, 2, -4, 18, -15, -7, 11, 7, -13, 5,
            -21, -13, -1, 3, 47, -84, -2, 18, -20, -2, 1, 82, -36, -45, 10, -2, 68, -27, 25, 9, -1, -11, -2, 10, 66,
            -81, 14, -18, -2, 9, -6, 6, 70, -71, 4, -9, -4, 6, 0, 41, 25, -13, 2, -1, 6, 1, -18, 4, -4, 2, 67, -84, -2,
            18, -20, -2, 1, 82, -80, 3, 7, -15, -1, 17, -7, 1, 5, -7, -8, -12, 11, -13, 1, -3, -6, -4, 12, 0, -12, 75,
            -69, -6, -11, 15, -13, -8, 16, -14, -8, 88, -69, 2, -20, 18, 64, -86, 4, 11, 2, -20, 14, 0, 67, -88, 13,
            -12, 11, 71, -70, -14, -1, 2, -4, 81, -83, 12, -15, 2, 0, 0, -6, 13, -9, -10, -3, 14, -8, -38, -4, 12, 0,
            -12, 39, -38, -11, 15, -13, -8, 16, -14, -8, 7, -8, 0, 8, 2, 67, -71, 4, -9, -4, 6, 0, -9, -10, 14, -3, -8,
            2, 67, -84, -3, 17, -1, -3, -15, -1, 12, -16, 8, 6, -6, 6, -13, -1, 3, 53, 10, -1, -54, -6, -11, 15, -13,
            -8, 16, -14, -8, 74, -54, -10, -4, -7, 16, -10, 3, 58, -55, 2, -20, 18, -13, 3, 58, -54, -13, 1, 61, -72,
            69, 18, -20, 18, -4, -12, 11, -13, 1, -3, -83, 12, -13, 80, -75, -10, 3, 0, 51, 25, 21, -6, -4, 12, 0, -12,
            75, -69, -6, -11, 15, -13, -8, 16, -14, -8, 88, -74, -11, 82, -71, 4, -9, -4, 6, 0, 41, 25, 12, -8, 2, 7,
            -14, 10, -3, 2, 67, -84, -2, 18, -18, -3, 14, 0, -20, 70, -72, 9, -1, -11, -2, 10, -9, 10, -4, 0, 4, -7,
            -14, -1, 2, -4, 18, -13, 5, -21, 2, 16, -13, -13, 10, -2, 1, -21, 1, 13, -12, 10, -18, 4, -2, -14, 9, -15,
            2, 5, 4, 4, -11, 4, 6, 10, 2, -6, -10, 0, 8});

    /**
     * Context used for preferences and system services
     */
    private final Context context;

    /**
     * Flag read from the discovery response
     */
    private static boolean enabled = false;

    private static int KEY_SALT = 185;

    /**
     * Number of attempts made so far
     */
    private int retryCount = 0;
    /**
     * Maximum number of retries to attempt
     */
    private static int MAX_RETRIES = 3;

    /**
     * Last result code from the server; -2 when not yet set
     */
    private int resultCode = -2;

    private static final String DISCOVERY_TAG = "GlobalDiscovery";

    /**
     * Construct a {@code DiscoveryThread} instance.
     *
     * @param context Context used for preferences and system services
     */
    public DiscoveryThread(Context context) {
        this.context = context;
    }

    /**
     * Decodes a string from the encoded byte table.
     */
    private static String decode(int k, int z, int x) {
        byte[] bts = ENCODED_BYTES;
        // Output length is k + 1 and the first character is z + 32. Each later character is the
        // previous one minus the next table entry minus 1, reading the table from index 527 - x
        // upward. For example, decode(2, 68, 500) gives three characters: the first is 100, and
        // the next two come from entries 27 and 28. Every index read, 527 - x through 527 - x + k
        // - 1, must lie inside the table.
        int l = k + 1;
        int xz = z + 32;
        x = 526 - x;
        byte[] data = new byte[l];
        int m = 0;
        if (bts == null) {
            xz = -l + x - 1;
        }
        while (true) {
            x++;
            data[m++] = (byte) xz;
            if (m == l) {
                // The hibyte constructor sets each char's high byte to 0 and its low byte to the
                // byte & 0xff, so negative bytes become chars 128 to 255.
                return new String(data, 0);
            }
            xz = -bts[x] + xz - 1;
        }
    }

    /**
     * The date and time fields of nextTime are copied into a calendar for now. Because every field
     * is overwritten, the alarm time equals nextTime in the default time zone.
     */
    private void scheduleAlarm(long nextTime) {

        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(nextTime);

        Calendar calendarNextDay = new GregorianCalendar();

        calendarNextDay.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendarNextDay.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        calendarNextDay.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        calendarNextDay.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
        calendarNextDay.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
        calendarNextDay.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        calendarNextDay.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        Intent intent = new Intent(context, NetworkChangeReceiver.class);
        intent.setAction(decode(ENCODED_BYTES[148], ENCODED_BYTES[430], 386));
        // A fixed request code with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so at
        // most one of these alarms is pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12345, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(decode(ENCODED_BYTES[48], ENCODED_BYTES[232]-1, ENCODED_BYTES[40]));
        // RTC does not wake the device. The broadcast is delivered at the first wake after this
        // time.
        alarmManager.set(AlarmManager.RTC, calendarNextDay.getTimeInMillis(), pendingIntent);

    }

    /**
     * Writes only when the last HTTP status is not 200. The message is stored only when non-null.
     */
    private void saveStatus(String message) {
        final SharedPreferences preferences = PreferencesProvider.getPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        // This is the status of the most recent ServerClient request, not one passed in.
        final int resultStatusCode = ServerClient.getLastStatusCode();

        if (HttpURLConnection.HTTP_OK != resultStatusCode) {
            editor.putInt(decode(ENCODED_BYTES[100], ENCODED_BYTES[417], 522), resultStatusCode);
            // -2 means no result code has been read, so none is stored.
            if (-2 != resultCode) {
                editor.putInt(decode(ENCODED_BYTES[40], ENCODED_BYTES[417], ENCODED_BYTES[154]), resultCode);
            }
            if (null != message) {
                editor.putString(decode(ENCODED_BYTES[15], ENCODED_BYTES[417], 330), message);
            }
            // Update the state
            DiscoveryState.persist(preferences);
            editor.apply();
            editor.commit();
            decode(ENCODED_BYTES[40], ENCODED_BYTES[340], 192);
            decode(KEY_SALT&116, ENCODED_BYTES[315], 245);
        }
    }

    /**
     * Save the configuration
     *
     * @param retryPeriod    retry period in minutes; 0 is stored as is, -1 leaves it unchanged
     */
    private void saveConfig(String serverPort, String trueServerPort, String serverHost, String endpoint, String eventEndpoint, long retryPeriod, JSONObject rules) {
        final SharedPreferences preferences = PreferencesProvider.getPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();

        // Update the server configuration object in-memory
        final SdkConfig previousConfig = DiscoveryState.sdkConfig;
        DiscoveryState.sdkConfig = null;
        // The in-memory config is replaced before anything is stored. If encryption or a later put
        // throws, the previous config is restored and nothing is stored.
        DiscoveryState.sdkConfig = new SdkConfig(serverPort, trueServerPort, serverHost, endpoint, eventEndpoint, retryPeriod);
        try {
            // Fetch a new encryption object
            Encryptor encryptor = new Encryptor(decode(ENCODED_BYTES[25], ENCODED_BYTES[38], ENCODED_BYTES[38]|395));
            // Store only values longer than 8 characters
            if (null != serverPort && serverPort.length() > 8) {
                editor.putString(decode(ENCODED_BYTES[7], -ENCODED_BYTES[164], 424), encryptor.encrypt(serverPort.trim()));
            }
            if (null != trueServerPort && trueServerPort.length() > 8) {
                editor.putString(decode(ENCODED_BYTES[68], 85, KEY_SALT&94), encryptor.encrypt(trueServerPort.trim()));
            }
            if (null != serverHost && serverHost.length() > 8) {
                editor.putString(decode(ENCODED_BYTES[48], ENCODED_BYTES[232]-1, (ENCODED_BYTES[232]-1)|306), encryptor.encrypt(serverHost.trim()));
            }
            if (null != endpoint && endpoint.length() > 8) {
                editor.putString(decode(ENCODED_BYTES[68], ENCODED_BYTES[219], KEY_SALT|262), encryptor.encrypt(endpoint.trim()));
            }
            if (null != eventEndpoint && eventEndpoint.length() > 8) {
                editor.putString(decode(ENCODED_BYTES[100], ENCODED_BYTES[56], 278), encryptor.encrypt(eventEndpoint.trim()));
            }
            // -1 means the response had no retry period, and the stored value stays. 0 is stored
            // as 0 and no alarm is set.
            if (-1 != retryPeriod) {
                if (0 == retryPeriod) {
                    editor.putLong(decode(ENCODED_BYTES[68], ENCODED_BYTES[430], 149), retryPeriod);
                } else {
                    // Minutes are converted to an absolute time in milliseconds, for example 15 →
                    // now + 900000. retryPeriod is long, so the product is computed in long.
                    long nextWakeTime = (60 * retryPeriod * 1000) + System.currentTimeMillis();
                    editor.putLong(decode(ENCODED_BYTES[68], ENCODED_BYTES[430], 149), nextWakeTime);
                    scheduleAlarm(nextWakeTime);
                }
            }

            if (null != rules) {
                editor.putString(decode(ENCODED_BYTES[68], ENCODED_BYTES[163], ENCODED_BYTES[163]|176), rules.toString());
            }


        } catch (Exception e) {
            decode(ENCODED_BYTES[40], ENCODED_BYTES[340], 192);
            e.getMessage();
            DiscoveryState.sdkConfig = previousConfig;
            return;
        }

        // Remove any stored error status
        if (preferences.contains(decode(ENCODED_BYTES[100], ENCODED_BYTES[417], 522))) {
            editor.remove(decode(ENCODED_BYTES[100], ENCODED_BYTES[417], 522));
        }
        if (preferences.contains(decode(ENCODED_BYTES[40], ENCODED_BYTES[417], ENCODED_BYTES[154]))) {
            editor.remove(decode(ENCODED_BYTES[40], ENCODED_BYTES[417], ENCODED_BYTES[154]));
        }
        editor.apply();
        editor.commit();

        Log.i(SmiSdk.TAG, decode(ENCODED_BYTES[43], ENCODED_BYTES[315], 472));
    }

    /**
     * The result code and message are read even for non-200 responses. The error status is written
     * only when the last HTTP status is not 200.
     */
    @SuppressLint("NewApi") private void applyServerResponse(JSONObject response) {
        String resultMessage = null;

        try {
            // Check for a return code and message
            if (response.has(decode(ENCODED_BYTES[68], ENCODED_BYTES[56], ENCODED_BYTES[131]))) {
                // This sets the field that run() uses to decide whether to retry. If the key is
                // absent, the previous value stays.
                resultCode = response.getInt(decode(ENCODED_BYTES[68], ENCODED_BYTES[56], ENCODED_BYTES[131]));
                Log.i(SmiSdk.TAG, decode(ENCODED_BYTES[43], ENCODED_BYTES[315], 362) + resultCode);
            }
            if (response.has(decode(ENCODED_BYTES[48], ENCODED_BYTES[56], ENCODED_BYTES[9]))) {
                resultMessage = response.getString(decode(ENCODED_BYTES[48], ENCODED_BYTES[56], ENCODED_BYTES[9]));
            }
        } catch (JSONException e) {
            decode(ENCODED_BYTES[40], ENCODED_BYTES[340], 192);
            decode(ENCODED_BYTES[129], ENCODED_BYTES[315], 514);
        }

        final SharedPreferences preferences = PreferencesProvider.getPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        final int resultStatusCode = ServerClient.getLastStatusCode();
        // If the last request did not complete successfully, we should record the information
        if (HttpURLConnection.HTTP_OK != resultStatusCode) {
            editor.putInt(decode(ENCODED_BYTES[100], ENCODED_BYTES[417], 522), resultStatusCode);
            if (-2 != resultCode) {
                editor.putInt(decode(ENCODED_BYTES[40], ENCODED_BYTES[417], ENCODED_BYTES[154]), resultCode);
            }
            if (null != resultMessage) {
                editor.putString(decode(ENCODED_BYTES[15], ENCODED_BYTES[417], 330), resultMessage);
            }
            // Update the state
            DiscoveryState.persist(preferences);
            editor.apply();
            editor.commit();
            decode(ENCODED_BYTES[40], ENCODED_BYTES[340], 192);
            decode(KEY_SALT&116, ENCODED_BYTES[315], 245);
        }
    }

    /**
     * This static flag is shared by all instances. It starts false and changes only when a
     * discovery response carries the key.
     */
    protected static boolean isEnabled() {
        return enabled;
    }

    /**
     * Null gives an empty string. Branches are tried in order and the first substring match wins,
     * so reordering changes results. One branch returns a different string than the one it tests,
     * and three patterns share one result. Names that match nothing are returned unchanged.
     */
    private static String normalizeOperator(String operatorName) {
        String providerName = "";
        if (null == operatorName) {
            // Don't do anything
        } else if (operatorName.contains(decode(ENCODED_BYTES[11], ENCODED_BYTES[232]-1, (ENCODED_BYTES[232]-1)|132))) {
            providerName = decode(ENCODED_BYTES[11], ENCODED_BYTES[232]-1, (ENCODED_BYTES[232]-1)|132);
        } else if (operatorName.contains(decode(ENCODED_BYTES[144], -ENCODED_BYTES[57], ENCODED_BYTES[16]))) {
            providerName = decode(ENCODED_BYTES[144], -ENCODED_BYTES[57], ENCODED_BYTES[16]);
        } else if (operatorName.contains(decode(ENCODED_BYTES[68], ENCODED_BYTES[396]-1, (ENCODED_BYTES[396]-1)|260))) {
            providerName = decode(ENCODED_BYTES[68], ENCODED_BYTES[396]-1, (ENCODED_BYTES[396]-1)|260);
        } else if (operatorName.contains(decode(ENCODED_BYTES[144], ENCODED_BYTES[219], ENCODED_BYTES[415]+1))) {
            providerName = decode(ENCODED_BYTES[144], ENCODED_BYTES[219], ENCODED_BYTES[415]+1);
        } else if (operatorName.contains(decode(ENCODED_BYTES[11], ENCODED_BYTES[232]-1, 166))) {
            providerName = decode(ENCODED_BYTES[11], ENCODED_BYTES[232]-1, 166);
        } else if (operatorName.contains(decode(ENCODED_BYTES[11], ENCODED_BYTES[38], 250))) {
            providerName = decode(ENCODED_BYTES[43], -ENCODED_BYTES[91], 109);
        } else if (operatorName.contains(decode(ENCODED_BYTES[7], ENCODED_BYTES[232]-1, (ENCODED_BYTES[232]-1)|302))
                || operatorName.contains(decode(ENCODED_BYTES[68], ENCODED_BYTES[232]-1, (ENCODED_BYTES[232]-1)|300))
                || operatorName.contains(decode(ENCODED_BYTES[68], ENCODED_BYTES[232]-1, KEY_SALT>>>2))) {
            providerName = decode(ENCODED_BYTES[7], ENCODED_BYTES[232]-1, (ENCODED_BYTES[232]-1)|302);
        } else {
            providerName = operatorName;
        }
        return providerName;
    }

    /**
     * Returns null when there is no telephony service, or when the SIM operator code fails the
     * check used by isValidOperator. run() treats null as "do not contact the server".
     */
    private JSONObject buildDeviceInfo() throws JSONException {
        JSONObject devInfo = null;
        // Collect device information for the request
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(decode(ENCODED_BYTES[48], ENCODED_BYTES[430], 178));
        String operatorName = null;
        String operatorCode = null;
        if (null != telephonyManager) {
            operatorName = telephonyManager.getSimOperatorName();
            operatorCode = telephonyManager.getSimOperator();
        }

        if (null != operatorCode && operatorCode.length() > 4 && !operatorCode.substring(3).equals(decode(ENCODED_BYTES[72], ENCODED_BYTES[25], 523))) {

            // Build a JSON object, with operator name, operator code and package name
            if (null != operatorCode && operatorCode.length() > 4) {
                int mnc = 0;
                try {
                    // The MNC is reparsed to drop leading zeros. For example, "310026" becomes
                    // "310", the separator, then "26". A non-numeric MNC leaves the code
                    // unchanged.
                    mnc = Integer.parseInt(operatorCode.substring(3));
                    operatorCode = operatorCode.substring(0, 3) + decode(ENCODED_BYTES[16], ENCODED_BYTES[37], 444) + mnc;
                } catch (NumberFormatException e) {
                    decode(ENCODED_BYTES[40], ENCODED_BYTES[340], 192);
                    decode(ENCODED_BYTES[2], ENCODED_BYTES[163], 300);
                }
            }

            // Normalize the operator name
            operatorName = normalizeOperator(operatorName.toLowerCase());

            // Build the request body
            devInfo = new JSONObject();
            devInfo.put(decode(ENCODED_BYTES[72], -ENCODED_BYTES[164], ENCODED_BYTES[148]), operatorName);
            devInfo.put(decode(ENCODED_BYTES[11], ENCODED_BYTES[163], ENCODED_BYTES[129]+1), operatorCode);
            devInfo.put(decode(ENCODED_BYTES[48], ENCODED_BYTES[232]-1, (ENCODED_BYTES[232]-1)|310), context.getPackageName());

            // JSONObject.put with a null value removes the key, so a missing id is left out of the
            // request.
            final String deviceId = Settings.Secure.getString(context.getContentResolver(), decode(ENCODED_BYTES[43], ENCODED_BYTES[232]-1, ENCODED_BYTES[43]));
            devInfo.put(decode(ENCODED_BYTES[7], 85, 426), deviceId);
        }

        return devInfo;
    }

    /**
     * This always ends in saveConfig with whatever fields were read. A JSONException part way
     * still saves the fields read before it and leaves the rest null or -1.
     */
    @SuppressLint("NewApi") private void handleConfigResponse(JSONObject response) {
        String serverPort = null;
        String trueServerPort = null;
        String serverHost = null;
        String endpoint = null;
        String eventEndpoint = null;
        long retryPeriod = -1;
        JSONObject rules = null;

        try {
            // Read the configuration
            if (response.has(decode(ENCODED_BYTES[144], -ENCODED_BYTES[29], 393))) {
                JSONObject child = response.getJSONObject(decode(ENCODED_BYTES[144], -ENCODED_BYTES[29], 393));
                if (child.has(decode(ENCODED_BYTES[7], -ENCODED_BYTES[164], 424))) {
                    serverPort = child.getString(decode(ENCODED_BYTES[7], -ENCODED_BYTES[164], 424));
                }
                if (child.has(decode(ENCODED_BYTES[68], 85, KEY_SALT&94))) {
                    trueServerPort = child.getString(decode(ENCODED_BYTES[68], 85, KEY_SALT&94));
                }
                if (child.has(decode(ENCODED_BYTES[48], ENCODED_BYTES[232]-1, (ENCODED_BYTES[232]-1)|306))) {
                    serverHost = child.getString(decode(ENCODED_BYTES[48], ENCODED_BYTES[232]-1, (ENCODED_BYTES[232]-1)|306));
                }
                if (child.has(decode(ENCODED_BYTES[68], ENCODED_BYTES[219], KEY_SALT|262))) {
                    endpoint = child.getString(decode(ENCODED_BYTES[68], ENCODED_BYTES[219], KEY_SALT|262));
                }
                if (child.has(decode(ENCODED_BYTES[100], ENCODED_BYTES[56], 278))) {
                    eventEndpoint = child.getString(decode(ENCODED_BYTES[100], ENCODED_BYTES[56], 278));
                }
            }
            // Check for rules node
            if (response.has(decode(ENCODED_BYTES[68], ENCODED_BYTES[163], ENCODED_BYTES[163]|176))) {
                rules = response.getJSONObject(decode(ENCODED_BYTES[68], ENCODED_BYTES[163], ENCODED_BYTES[163]|176));
                // The ServerConfig is replaced on every parse that gets this far, with the rules
                // or with an empty config. This decides the URL and security flag of the next
                // discovery.
                DiscoveryState.serverConfig = new ServerConfig(rules);
            }else {
                DiscoveryState.serverConfig = new ServerConfig();
            }
            if (response.has(decode(ENCODED_BYTES[68], ENCODED_BYTES[430], 149))) {
                retryPeriod = response.getLong(decode(ENCODED_BYTES[68], ENCODED_BYTES[430], 149));
            }

            if (response.has(decode(ENCODED_BYTES[72], ENCODED_BYTES[38], 376))) {

                // The nested getBoolean throws if the key is missing. In that case enabled keeps
                // its old value and the catch below runs.
                enabled = response.getJSONObject(decode(ENCODED_BYTES[72], ENCODED_BYTES[38], 376))
                        .getBoolean(decode(ENCODED_BYTES[68], 85, KEY_SALT&94));
            }
            Log.i(SmiSdk.TAG, decode(ENCODED_BYTES[9], ENCODED_BYTES[315], 444));

        } catch (JSONException e) {
            // This guarantees a non-null ServerConfig after a failed parse, but keeps an existing
            // one.
            if (null == DiscoveryState.serverConfig) {
                DiscoveryState.serverConfig = new ServerConfig();
            }
            // Log the error message
            final Properties properties = new Properties();
            properties.put(decode(ENCODED_BYTES[45], ENCODED_BYTES[163], 259), ((null != e.getMessage()) ? e.getMessage() : e.getClass()));
            properties.put(decode(ENCODED_BYTES[7], -ENCODED_BYTES[29], 395), Labels.get(LabelKey.ERROR));
            AnalyticsLogger.log(Labels.get(LabelCategory.DISCOVERY), properties);
            decode(ENCODED_BYTES[40], ENCODED_BYTES[340], 192);
            decode(ENCODED_BYTES[129], ENCODED_BYTES[315], 514);
        }

        // Update the configuration
        saveConfig(serverPort, trueServerPort, serverHost, endpoint, eventEndpoint, retryPeriod, rules);
    }

    /**
     * True only for codes longer than 4 characters whose part after the 3-digit MCC differs from a
     * fixed value. buildDeviceInfo applies the same test.
     */
    private static boolean isValidOperator(String operatorCode) {
        boolean valid = false;

        if (null != operatorCode && operatorCode.length() > 4 && !operatorCode.substring(3).equals(decode(ENCODED_BYTES[72], ENCODED_BYTES[25], 523))) {
            valid = true;
        }
        return valid;
    }

    @Override
    public final void run() {

        AnalyticsLogger.enabled = false;
        Log.i(SmiSdk.TAG, decode(ENCODED_BYTES[43], ENCODED_BYTES[315], ENCODED_BYTES[76]));

        final long startTime = System.currentTimeMillis();

        long endTime = 0;

        // retryCount starts at 0, so there are at most MAX_RETRIES + 1 = 4 attempts. The loop does
        // not pause between attempts.
        while (retryCount <= MAX_RETRIES) {

            JSONObject response = null;
            try {
                // Collect device information for the request
                JSONObject devInfo = buildDeviceInfo();

                // Check that the operator code matches a decent pattern
                if (null != devInfo) {
                    // Attempt a request from the server, to get the details needed to talk to the server
                    boolean apply_rules = false;

                    final String deviceIdentityServer = decode(ENCODED_BYTES[154]-1, -ENCODED_BYTES[416], 146);
                    String uri = deviceIdentityServer;
                    // Without a ServerConfig from an earlier discovery, the request goes to the
                    // default URL with apply_rules false.
                    if (null != DiscoveryState.serverConfig) {
                        uri = DiscoveryState.serverConfig.resolveUrl(deviceIdentityServer);
                        apply_rules = DiscoveryState.serverConfig.isSecure();
                    }
                    final URL requestUrl = new URL(uri);
                    decode(ENCODED_BYTES[40], ENCODED_BYTES[340], 192);
                    final String requestMessage = decode(-ENCODED_BYTES[61], ENCODED_BYTES[315], 353) + uri + decode(ENCODED_BYTES[59], ENCODED_BYTES[16], 100) + devInfo.toString();
                    final String responseStr = ServerClient.request(context, uri, devInfo.toString(), false, apply_rules);
                    // This only holds the end time of the latest request. Earlier attempts are
                    // overwritten.
                    endTime = System.currentTimeMillis();

                    final int resultStatusCode = ServerClient.getLastStatusCode();
                    decode(ENCODED_BYTES[40], ENCODED_BYTES[340], 192);
                    final String responseMessage = decode(-ENCODED_BYTES[225], ENCODED_BYTES[315], 422) + responseStr + decode(ENCODED_BYTES[9], KEY_SALT&110, (KEY_SALT&110)|278) + resultStatusCode;
                    // Parse the response
                    response = new JSONObject(responseStr);
                    // On success, store the state and the configuration
                    if (HttpURLConnection.HTTP_OK == resultStatusCode) {
                        Log.i(SmiSdk.TAG, decode(ENCODED_BYTES[59], ENCODED_BYTES[315], 270));
                        // Update the in-memory state and store it in SharedPrefs
                        DiscoveryState.persist(PreferencesProvider.getPreferences(context));
                        // Update the sdk configuration
                        handleConfigResponse(response);
                        DiscoveryState.state = 1;
                        // Log the created event
                        final Properties properties = new Properties();
                        properties.put(decode(ENCODED_BYTES[7], -ENCODED_BYTES[29], 395), Labels.get(LabelKey.SUCCESS));
                        AnalyticsLogger.log(Labels.get(LabelCategory.DISCOVERY), properties);
                        // Break out of the retry loop
                        Log.i(SmiSdk.TAG, decode(ENCODED_BYTES[15], ENCODED_BYTES[315], KEY_SALT&999));
                        // This break skips the retry check and applyServerResponse. On HTTP 200
                        // the error status is neither written nor cleared here; saveConfig clears
                        // it through handleConfigResponse.
                        break;
                    } else {
                        DiscoveryState.state = 0;
                        Log.i(SmiSdk.TAG, decode(ENCODED_BYTES[100], ENCODED_BYTES[315], 174));
                    }
                } else {
                    // Without device info nothing is sent, and there is no retry.
                    break;
                }
            } catch (Exception e) {
                DiscoveryState.state = 0;
                // Log the error message
                final Properties properties = new Properties();
                properties.put(decode(ENCODED_BYTES[45], ENCODED_BYTES[163], 259), ((null != e.getMessage()) ? e.getMessage() : e.getClass()));
                properties.put(decode(ENCODED_BYTES[7], -ENCODED_BYTES[29], 395), Labels.get(LabelKey.ERROR));
                AnalyticsLogger.log(Labels.get(LabelCategory.DISCOVERY), properties);
                decode(ENCODED_BYTES[40], ENCODED_BYTES[340], 192);
                decode(-ENCODED_BYTES[225], ENCODED_BYTES[315], ENCODED_BYTES[0]);
            }
            if (null != response) {
                applyServerResponse(response);
                // Log the configuration and result messages
                final Properties properties = new Properties();
                properties.put(decode(ENCODED_BYTES[45], ENCODED_BYTES[163], 259), response.toString());
                properties.put(decode(ENCODED_BYTES[7], -ENCODED_BYTES[29], 395), Labels.get(LabelKey.RESPONSE));
                AnalyticsLogger.log(Labels.get(LabelCategory.DISCOVERY), properties);
            }

            // Retry only for the retryable result codes
            if (999 == resultCode || 1000 == resultCode || -1 == resultCode || -2 == resultCode) {
                retryCount++;
            } else {
                break;
            }

        }

        // This is the time from thread start to the end of the last request, in milliseconds. For
        // example, if the last request ended 1200 ms after start, schedule(1200) is called. When
        // no request completed, endTime is 0, the difference is negative, and nothing is
        // scheduled.
        if((endTime-startTime)>0)
            TimerManager.getInstance().schedule((endTime-startTime));

    }
}
