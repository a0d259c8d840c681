/*
 * Sends analytics events to Firebase and keeps running numeric totals in SecurePrefs, logging a
 * total once it reaches 0.01 and then zeroing it. Incoming JSON can become a fixed-shape Firebase
 * event or a free-form event built from every key. A number can also be fed into one of two
 * totals, through recordValue or accumulateDailyValue, and both totals reset on a day boundary
 * that isDayElapsed tracks with one shared start time. logEventWithAmount also fires one-time
 * events, gated by stored flags, for a large amount and for repeat calls in the first week.
 */
package analytics2;

import analytics.EventTracker;
import app.util.AppContextHolder;
import app.util.DeviceUtils;
import app.util.Logger;
import app.util.SecurePrefs;
import strings.T;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONObject;

public class FirebaseEventLogger {
    private final String tag = T.obf("",
            "");
    private final String cacheKey = T.obf("",
            "");
    private final String timeKey = T.obf("", "");
    private final String accumulatorKey = T.obf("",
            "");
    private String lastValue = "";
    private boolean debugEnabled = false;
    private FirebaseAnalytics analytics = null;
    /**
     * Filled by parseValueArray in reverse order of the keys read, so the last key read lands at
     * index 0.
     */
    private double[] values = new double[5];


    public FirebaseEventLogger() {
        init();
    }


    /**
     * All five reads happen before any write, so a missing or non-numeric key throws and leaves
     * the array unchanged rather than half updated; the exception is swallowed.
     */
    private void parseValueArray(String jsonData) {
        if (!isEnabled()) return;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            double v1 = jsonObject.getDouble(T.obf("", ""));
            double v2 = jsonObject.getDouble(T.obf("", ""));
            double v3 = jsonObject.getDouble(T.obf("", ""));
            double v4 = jsonObject.getDouble(T.obf("", ""));
            double v5 = jsonObject.getDouble(T.obf("", ""));
            values[0] = v5;
            values[1] = v4;
            values[2] = v3;
            values[3] = v2;
            values[4] = v1;
        } catch (Exception e) {
        }
    }

    private void init() {
        // Runs once from the constructor, so the Firebase instance and the debug flag are fixed
        // for the object's life.
        analytics = FirebaseAnalytics.getInstance(AppContextHolder.getInstance().getContext());
        debugEnabled = DeviceUtils.isDebuggable();
    }

    private void logBundleEvent(String jsonData) {
        try {
            if (analytics == null) return;
            // Missing keys still produce an event, because optString gives an empty string and
            // optDouble gives NaN; JSON that fails to parse logs nothing.
            JSONObject jsonObject = new JSONObject(jsonData);
            Bundle bundle = new Bundle();
            bundle.putString(T.obf("", ""), jsonObject.optString(T.obf("", "")));
            bundle.putString(T.obf("", ""), jsonObject.optString(T.obf("", "")));
            bundle.putString(T.obf("", ""), jsonObject.optString(T.obf("", "")));
            bundle.putString(T.obf("", ""), jsonObject.optString(T.obf("", "")));
            bundle.putDouble(T.obf("", ""), jsonObject.optDouble(T.obf("", "")));
            bundle.putString(T.obf("", ""), jsonObject.optString(T.obf("", "")));
            analytics.logEvent(T.obf("", ""), bundle);
        } catch (Exception e) {

        }
    }

    private String buildKey(String suffix) {
        // The Firebase name is a prefix from EnvironmentChecks, then a fixed separator, then the
        // suffix; the other trackers in logValueEvent get the bare suffix.
        return env.EnvironmentChecks.getDefaultValue() + T.obf("", "") + suffix;
    }

    public void logJsonEvent(String jsonData) {
        // The fixed-shape event is logged before the enabled check, and the number is recorded
        // only if positive; zero, negative, missing or unparsable values are dropped.
        logBundleEvent(jsonData);
        if (!isEnabled()) return;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            double value = jsonObject.getDouble(T.obf("", ""));
            if (value > 0) recordValue(value);
        } catch (Exception e) {
        }
    }

    public void logPlainEvent(String eventName) {
        FirebaseAnalytics a = this.analytics;
        if (a != null) {
            a.logEvent(eventName, null);
        }
    }

    // Hours since the first recorded call; the first call stores the current time and returns 0.
    private int elapsedHoursSinceStart() {
        long firstTimeMs = SecurePrefs.getLong(T.obf("",
                ""), 0L);
        long nowTimeMs = System.currentTimeMillis();
        // Times are truncated to whole hours before subtracting, so a first call at 10:59 and a
        // call at 11:00 count as one hour apart.
        int currentHours = (int) (nowTimeMs / (1000 * 60 * 60));
        int firstHours = (int) (firstTimeMs / (1000 * 60 * 60));
        if (firstTimeMs == 0) {
            SecurePrefs.putLong(T.obf("", ""), nowTimeMs);
            return 0;
        }
        return currentHours - firstHours;
    }


    public void storeValueString(String jsonData) {
        if (!isEnabled()) return;
        if (debugEnabled) Logger.verbose(tag, T.obf("", "") + jsonData);
        // Empty input and one fixed sentinel string are ignored, leaving lastValue and the array
        // as they were.
        if (TextUtils.isEmpty(jsonData) || TextUtils.equals(jsonData, T.obf("", ""))) return;
        lastValue = jsonData;
        parseValueArray(jsonData);
    }

    private void accumulateDailyValue(double value) {
        // Shares timeKey with recordValue, so after a boundary only whichever of the two calls
        // isDayElapsed first sees true and zeroes its total.
        if (isDayElapsed()) {
            SecurePrefs.putFloat(T.obf("",
                    ""), 0);
        }
        float stored = SecurePrefs.getFloat(T.obf("",
                ""), 0.0F);
        float accumulated = (float) (stored + value);
        if (debugEnabled) Logger.verbose(tag, T.obf("", "") + accumulated);
        // Example: a stored 0.004 plus 0.003 gives 0.007, which is kept; a further 0.005 makes
        // 0.012, which is logged, and the total is zeroed.
        if (accumulated >= 0.01f) {
            logAmountEvent(accumulated);
            SecurePrefs.putFloat(T.obf("",
                    ""), 0);
        } else {
            SecurePrefs.putFloat(T.obf("",
                    ""), accumulated);
        }
    }

    // Moves the stored day start forward by whole days once 24 hours have passed.
    private boolean isDayElapsed() {
        long dayStartMs = SecurePrefs.getLong(timeKey, 0L);
        long now = System.currentTimeMillis();
        // With no stored start the difference is the whole epoch in hours, so the first call
        // returns true and stores the current time.
        int hoursDiff = (int) (now / (1000 * 60 * 60)) - (int) (dayStartMs / (1000 * 60 * 60));
        if (hoursDiff >= 24) {
            int days = hoursDiff / 24;
            // Advancing by whole days keeps the boundary aligned with the original start. A start
            // at hour 100 and now at hour 150 gives 50 hours, which is 2 days, so the new start is
            // hour 148.
            long adjusted = days * 24 * 60 * 60 * 1000L + dayStartMs;
            if (dayStartMs == 0) adjusted = now;
            SecurePrefs.putLong(timeKey, adjusted);
            return true;
        }
        return false;
    }

    private void logAmountEvent(double amount) {
        logValueEvent(T.obf("", ""), amount);
    }

    private void logDefaultEvent(double amount) {
        logValueEvent(T.obf("", ""), amount);
    }

    private void logValueEvent(String name, double value) {
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putDouble(T.obf("", ""), value);
            bundle.putString(T.obf("", ""), T.obf("", ""));
            analytics.logEvent(buildKey(name), bundle);
            if (debugEnabled) Logger.verbose(tag, T.obf("", "") + name);
        }
        // These two trackers run even when Firebase is unavailable, and they receive the
        // unprefixed name.
        EventTracker.trackEventWithValue(name, value, T.obf("", ""));
        AnalyticsTracker.getInstance().trackFlagsEvent(name, true, true, false);
    }

    private void accumulateValue(double value) {
        float currentAccumulated = SecurePrefs.getFloat(accumulatorKey, 0.0F);
        float newAccumulated = (float) (currentAccumulated + value);
        Logger.verbose(tag, T.obf("", "") + newAccumulated);
        // Uses the same 0.01 threshold as accumulateDailyValue but on accumulatorKey; values below
        // it carry over between calls.
        if (newAccumulated >= 0.01f) {
            logDefaultEvent(newAccumulated);
            SecurePrefs.putFloat(accumulatorKey, 0.0F);
        } else {
            SecurePrefs.putFloat(accumulatorKey, newAccumulated);
        }
    }

    private void recordValue(double value) {
        if (!isEnabled()) return;
        if (debugEnabled) Logger.verbose(tag, T.obf("", "") + value);
        // A day boundary zeroes the total before the new value is added, so the value starts the
        // new day's total.
        if (isDayElapsed()) {
            Logger.verbose(tag, T.obf("", ""));
            SecurePrefs.putFloat(accumulatorKey, 0.0F);
        }
        accumulateValue(value);
    }

    public void logEventWithParams(String name, String params) {
        if (analytics == null) return;
        Bundle bundle = new Bundle();
        try {
            // If params fails to parse, the event is still logged, with an empty bundle.
            JSONObject jsonObject = new JSONObject(params);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (TextUtils.isEmpty(key) || !jsonObject.has(key)) continue;
                Object value = jsonObject.get(key);
                // Only string and numeric values are copied; booleans, nulls, arrays and nested
                // objects are skipped.
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else if (value instanceof Float) {
                    bundle.putFloat(key, (Float) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                }
            }
        } catch (Exception e) {
        }

        analytics.logEvent(name, bundle);
    }

    public void logConditionalEvent(boolean isInAppType, double value) {
        // Picks one of two event names by the flag, logs the amount under it, then adds the amount
        // to the daily total.
        String eventName = isInAppType ? T.obf("", "") : T.obf("", "");
        logEventWithAmount(eventName, value);
        accumulateDailyValue(value);
    }

    private void logEventWithAmount(String name, double amount) {
        try {
            if (analytics != null) {
                Bundle bundle = new Bundle();
                bundle.putDouble(T.obf("", ""), amount);
                bundle.putString(T.obf("", ""), T.obf("", ""));
                analytics.logEvent(name, bundle);
            }
            // A failure in either tracker call is printed and does not stop the one-time checks
            // below.
            AnalyticsTracker.getInstance().trackFlagsEvent(name, true, true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Amounts of 9 or more fire an extra event once; the flag written afterward keeps later
        // calls from repeating it.
        if (amount >= 9 && !SecurePrefs.getBoolean(T.obf("",
                ""), Boolean.FALSE)) {
            try {
                if (analytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putDouble(T.obf("", ""), amount);
                    bundle.putString(T.obf("", ""), T.obf("", ""));
                    analytics.logEvent(T.obf("",
                            ""), bundle);
                }
                AnalyticsTracker.getInstance().trackFlagsEvent(T.obf("",
                        ""), true, true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SecurePrefs.putBoolean(T.obf("",
                    ""), true);
        }
        // The window is hours 0 to 168 from the first elapsedHoursSinceStart call. Inside it, a
        // count below 2 is raised by one, so from 0 the first two calls write 1 and 2, and the
        // third fires a one-time event guarded by its own flag. Outside the window, the count is
        // set to 1.
        if (elapsedHoursSinceStart() >= 0 && elapsedHoursSinceStart() <= 24 * 7) {
            int count = SecurePrefs.getInt(T.obf("",
                    ""), 0);
            if (count >= 2) {
                if (!SecurePrefs.getBoolean(T.obf("",
                        ""), Boolean.FALSE)) {
                    try {
                        if (analytics != null) {
                            Bundle bundle = new Bundle();
                            bundle.putDouble(T.obf("", ""), amount);
                            bundle.putString(T.obf("", ""), T.obf("", ""));
                            analytics.logEvent(T.obf("",
                                    ""), bundle);
                        }
                        AnalyticsTracker.getInstance().trackFlagsEvent(T.obf("",
                                ""), true, true, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SecurePrefs.putBoolean(T.obf("",
                            ""), true);
                }
            } else {
                int newCount = count + 1;
                SecurePrefs.putInt(T.obf("", ""), newCount);
            }
        } else {
            int initialCount = 1;
            SecurePrefs.putInt(T.obf("", ""), initialCount);
        }
    }

    /**
     * Returns true unconditionally, so every isEnabled guard in this class passes.
     */
    private boolean isEnabled() {
        return true;
    }

}
