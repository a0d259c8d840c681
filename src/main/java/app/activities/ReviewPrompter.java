/*
 * Uses a stored first-launch time to decide when to fire one-off analytics events. checkPrompts
 * runs two checks, and each fires only in the window of more than 24 and at most 48 hours after
 * first launch, then sets a SecurePrefs flag so it does not fire again. showOnce fires once per
 * instance, and isEligible combines Session's first-launch flag with a stored count.
 */
package app.activities;

import android.text.format.DateUtils;
import android.util.Log;

import analytics.EventTracker;
import analytics2.AnalyticsTracker;
import analytics2.FirebaseEventLogger;
import app.ads2.Session;
import core.StringDecryptor;
import app.util.SecurePrefs;

public class ReviewPrompter {
    private static final String TAG = StringDecryptor.decrypt("", "");
    private int showCount = 0;

    private void maybeShowPrompt() {
        if (hoursSinceFirstLaunch() > 24 && hoursSinceFirstLaunch() <= 48) {
            String key = StringDecryptor.decrypt("", "");
            if (SecurePrefs.getBoolean(key, Boolean.FALSE)) {
                return;
            }
            new FirebaseEventLogger().logPlainEvent(StringDecryptor.decrypt("", ""));
            SecurePrefs.putBoolean(key, true);
        }
    }

    private int hoursSinceFirstLaunch() {
        String key = StringDecryptor.decrypt("", "");
        long firstLaunch = SecurePrefs.getLong(key, 0L);
        long currentTimeMillis = System.currentTimeMillis();
        // Both times are floored to whole hours before subtracting, so a first launch at 10:50 and
        // now at 11:10 the next day gives 25, although only 24 hours 20 minutes have passed.
        int nowHours = (int) (currentTimeMillis / DateUtils.HOUR_IN_MILLIS);
        int firstLaunchHours = (int) (firstLaunch / DateUtils.HOUR_IN_MILLIS);
        // Zero means no first launch is stored yet, so the current time is saved as the first
        // launch and the result is 0, which falls outside the window.
        if (firstLaunch == 0) {
            Log.v(TAG, StringDecryptor.decrypt("", ""));
            SecurePrefs.putLong(key, currentTimeMillis);
            return 0;
        }
        return nowHours - firstLaunchHours;
    }

    public void showPromptIfDue() {
        if (hoursSinceFirstLaunch() > 24 && hoursSinceFirstLaunch() <= 48) {
            String key = StringDecryptor.decrypt("", "");
            if (SecurePrefs.getBoolean(key, Boolean.FALSE)) {
                return;
            }
            EventTracker.trackEvent(StringDecryptor.decrypt("", ""));
            SecurePrefs.putBoolean(key, true);
            AnalyticsTracker.getInstance().trackFlagsEvent(StringDecryptor.decrypt("", ""), true, true, false);
        }
    }

    public void checkPrompts() {
        showPromptIfDue();
        maybeShowPrompt();
    }

    public void showOnce() {
        if (this.showCount == 0) {
            EventTracker.trackEvent(StringDecryptor.decrypt("", ""));
            AnalyticsTracker.getInstance().trackFlagsEvent(StringDecryptor.decrypt("", ""), false, true, false);
            this.showCount++;
        }
    }

    public boolean isEligible() {
        return Session.isFirstLaunch() || SecurePrefs.getInt(StringDecryptor.decrypt("", ""), 0) > 1;
    }
}
