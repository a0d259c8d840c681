/*
 * Turns purchase data into calls on EventTracker. reportFromJson reads its values from a JSON
 * string, while reportWithFlag picks one of two event names and passes through sendReport.
 * sendReport can also add two one-time events, using SecurePrefs to remember done flags, a report
 * counter and the first-use time.
 */
package analytics2;

import analytics.EventTracker;
import app.util.SecurePrefs;
import core.StringDecryptor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports events built from a JSON string or from a value and a flag.
 */
public class UsageReporter {

    public void reportFromJson(String eventName, String json) {
        // These defaults remain only if the JSON fails to parse; once it parses, optDouble and
        // optString return their own defaults for absent keys.
        double revenue = -1;
        String currency = null;
        try {
            JSONObject obj = new JSONObject(json);
            revenue = obj.optDouble(StringDecryptor.decrypt("", ""));
            currency = obj.optString(StringDecryptor.decrypt("", ""));
        } catch (JSONException e) {
        }

        // Parsed separately, so orderId stays null whenever parsing fails.
        String orderId = null;
        try {
            JSONObject obj = new JSONObject(json);
            orderId = obj.optString(StringDecryptor.decrypt("", ""));
        } catch (JSONException e) {
        }

        EventTracker.trackRawEvent(eventName, revenue, currency, orderId);
    }

    public void reportWithFlag(boolean isInAppType, double usdAmount, String orderId) {
        String keyRemainder = StringDecryptor.decrypt("", "");
        // A false flag picks a freshly decoded name, and a true flag picks keyRemainder.
        String eventName = !isInAppType ? StringDecryptor.decrypt("", "") : keyRemainder;

        sendReport(eventName, usdAmount, orderId);
    }

    /**
     * Sends the event, plus two one-time events: one when the value is at least 9,
     * and one on the third report within the first week of use.
     */
    private void sendReport(String eventName, double usdAmount, String orderId) {
        // Each tracking call has its own catch, so a failure never stops the later checks or flag
        // writes.
        try {
            EventTracker.trackRevenueEvent(eventName, usdAmount,
                    StringDecryptor.decrypt("", ""), orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (usdAmount >= 9) {
            if (!SecurePrefs.getBoolean(StringDecryptor.decrypt("", ""), Boolean.FALSE)) {
                try {
                    EventTracker.trackRevenueEvent(
                            StringDecryptor.decrypt("", ""), usdAmount,
                            StringDecryptor.decrypt("", ""), orderId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The flag is set even if tracking threw, so this event is attempted at most once.
                SecurePrefs.putBoolean(
                        StringDecryptor.decrypt("", ""), true);
            }
        }
        // On the first call ever, the first call stores the time and returns 0, and the second
        // then also yields 0, so the check passes.
        if (hoursSinceFirstUse() >= 0 && hoursSinceFirstUse() <= 24 * 7) {
            int count = SecurePrefs.getInt(StringDecryptor.decrypt("", ""), 0);
            // Stored counts 0 and 1 are only incremented, so the third report inside the window
            // reaches 2 and fires once. The counter then stays at 2.
            if (count >= 2) {
                if (!SecurePrefs.getBoolean(
                        StringDecryptor.decrypt("", ""), Boolean.FALSE)) {
                    try {
                        EventTracker.trackRevenueEvent(
                                StringDecryptor.decrypt("", ""), usdAmount,
                                StringDecryptor.decrypt("", ""), orderId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SecurePrefs.putBoolean(
                            StringDecryptor.decrypt("", ""), true);
                }
            } else {
                SecurePrefs.putInt(StringDecryptor.decrypt("", ""), count + 1);
            }
        }
    }

    /** Hours since the first stored time; stores the current time and returns 0 on first call. */
    private int hoursSinceFirstUse() {
        long firstTime = SecurePrefs.getLong(
                StringDecryptor.decrypt("", ""), 0L);
        long now = System.currentTimeMillis();
        // Whole-hour buckets, so 10:59 to 11:01 counts as 1 hour.
        int nowHour = (int)(now / (1000 * 60 * 60));
        int firstHour = (int)(firstTime / (1000 * 60 * 60));
        // A stored 0 means no time yet. A clock set back makes the result negative, and the
        // caller's lower bound excludes that case.
        if (firstTime == 0) {
            SecurePrefs.putLong(
                    StringDecryptor.decrypt("", ""), now);
            return 0;
        } else {
            return nowHour - firstHour;
        }
    }
}
