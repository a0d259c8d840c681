/*
 * Collects device identifiers and passes them to SecurePrefs and Firebase Analytics. fetchUserId
 * polls for a stored numeric user id and, once one exists, sets it as the Firebase user id. Until
 * then it reposts retryRunnable on the main handler, and retryCount counts the failed attempts.
 * ensureDeviceGuid, trackAdvertisingId and fetchAppInstanceId each start a background thread that
 * writes one identifier into SecurePrefs; a successful instance-id fetch also starts the user-id
 * polling. getStoredId reads a stored string back.
 */
package app.analytics;

import app.util.AppContextHolder;
import app.util.SecurePrefs;
import app.util.Logger;
import app.util.DeviceUtils;
import app.util.AppUtils;
import app.util.DeviceInfo;

import app.config.ConfigManager;

import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import decoder.StringDecoder;

public class AnalyticsIdManager {

    private final Runnable retryRunnable = new Runnable() {
        public void run() {
            AnalyticsIdManager.this.fetchUserId();
        }
    };

    /**
     * Consecutive failed lookups; only a successful lookup resets it to 0.
     */
    private int retryCount;

    /**
     * Uses the given value as the lookup key in the ConfigManager singleton.
     */
    public String transformValue(String value) {
        return ConfigManager.getInstance().getString(value);
    }

    // Retries every 2 seconds, up to 30 times, until a user id is stored.
    public void fetchUserId() {
        long userId = DeviceInfo.getStoredLong();
        // -1 means no id is stored yet; any other value, including 0, is sent as its decimal
        // string.
        if (userId != -1) {
            this.retryCount = 0;
            FirebaseAnalytics.getInstance(AppContextHolder.getInstance().getContext()).setUserId(String.valueOf(userId));
            return;
        }
        // Example: the first failing call moves retryCount from 0 to 1 and schedules a retry. The
        // failing call that brings it to 30 schedules nothing, and because the count is not reset,
        // later failing calls schedule nothing either.
        int attempt = this.retryCount + 1;
        this.retryCount = attempt;
        if (attempt < 30) {
            DeviceUtils.mainHandler.postDelayed(this.retryRunnable, 2000);
        }
    }

    public void ensureDeviceGuid() {
        // Only fetches the Facebook anonymous GUID when nothing is stored under that key yet; the
        // lookup and the write both happen on the new thread.
        if (TextUtils.isEmpty(SecurePrefs.getString(StringDecoder.StringDecryptor.decrypt("",""), ""))) {
            new Thread(new Runnable() {
                public void run() {
                    String anonymousAppDeviceGUID = AppEventsLogger.getAnonymousAppDeviceGUID(AppContextHolder.getInstance().getContext());
                    SecurePrefs.putString(StringDecoder.StringDecryptor.decrypt("",""), anonymousAppDeviceGUID);
                }
            }).start();
        }
    }

    public void trackAdvertisingId() {
        // Each call starts its own thread, because the advertising-id lookup blocks. Null or empty
        // ids are not stored, and any exception is logged through AppUtils with nothing written.
        new Thread(new Runnable() {
            public void run() {
                try {
                    String advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(AppContextHolder.getInstance().getContext()).getId();
                    if (!TextUtils.isEmpty(advertisingId)) {
                        SecurePrefs.putString(StringDecoder.StringDecryptor.decrypt("",""), advertisingId);
                        Logger.debug(StringDecoder.StringDecryptor.decrypt("",""), StringDecoder.StringDecryptor.decrypt("","") + advertisingId);
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        }).start();
    }

    public void fetchAppInstanceId() {
        new Thread(new Runnable() {
            public void run() {
                // getAppInstanceId returns a Task, so the thread only starts the request and the
                // listener runs when the Task completes.
                FirebaseAnalytics.getInstance(AppContextHolder.getInstance().getContext()).getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            // On success this starts user-id polling and then stores the instance
                            // id; a failed task does neither.
                            AnalyticsIdManager.this.fetchUserId();
                            SecurePrefs.putString(StringDecoder.StringDecryptor.decrypt("",""), task.getResult());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns "" when nothing is stored or the read throws, so this method never returns null.
     */
    public String getStoredId() {
        try {
            String storedId = SecurePrefs.getString(StringDecoder.StringDecryptor.decrypt("",""), "");
            if (!TextUtils.isEmpty(storedId)) {
                return storedId.toString();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return "";
    }
}
