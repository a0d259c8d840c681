/*
 * Handles callbacks from the Play install referrer connection that ReferrerTracker starts. After a
 * successful setup it reads the referrer and, if the referrer is non-empty, either sends it to
 * analytics at once or stores it in SecurePrefs, depending on a stored long, and then marks it
 * saved. After a disconnect it reconnects at once, or after a delay, until shared retry counters
 * run out.
 */
package app.activities;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import analytics2.AnalyticsTracker;
import core.StringDecryptor;
import app.util.Logger;
import app.util.SecurePrefs;

class ReferrerStateListener implements InstallReferrerStateListener {
    final Context context;
    final ReferrerTracker tracker;

    ReferrerStateListener(ReferrerTracker referrerTracker, Context context) {
        this.tracker = referrerTracker;
        this.context = context;
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        Logger.verbose(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
        InstallReferrerClient installReferrerClient = this.tracker.referrerClient;
        if (installReferrerClient != null) {
            installReferrerClient.endConnection();
        }
        // Reconnects at once while the referrer is unsaved and fewer than 100 attempts have been
        // made; retryCount is static, so every listener shares it.
        if (!ReferrerTracker.referrerSaved && ReferrerTracker.retryCount < 100) {
            ReferrerTracker.retryCount++;
            this.tracker.connect(this.context.getApplicationContext());
            return;
        }
        // Reached once the referrer is saved or 100 immediate attempts are used up. The count
        // keeps rising here, so with retryCount at 100 it becomes 101 and a retry is posted, and
        // at 119 it becomes 120 and the retries are cancelled.
        ReferrerTracker.retryCount++;
        // Retry every three minutes until the retry budget is used up
        if (ReferrerTracker.retryCount < 120) {
            // A single runnable is reused so that removeCallbacks below can cancel it.
            if (this.tracker.retryTask == null) {
                this.tracker.retryTask = new ReferrerRetry(this);
            }
            ReferrerTracker.retryHandler.postDelayed(this.tracker.retryTask, 3 * DateUtils.MINUTE_IN_MILLIS);
            return;
        }
        if (this.tracker.retryTask != null) {
            ReferrerTracker.retryHandler.removeCallbacks(this.tracker.retryTask);
            this.tracker.retryTask = null;
        }
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            Logger.verbose(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            // Any exception while reading the details is swallowed, which leaves referrerSaved
            // false.
            try {
                InstallReferrerClient installReferrerClient = this.tracker.referrerClient;
                ReferrerDetails installReferrer = installReferrerClient.getInstallReferrer();
                // Uses only details that carry an install-begin or click timestamp.
                if (installReferrer.getInstallBeginTimestampSeconds() > 0 || installReferrer.getReferrerClickTimestampSeconds() > 0) {
                    String referrerUrl = installReferrer.getInstallReferrer();
                    Logger.verbose(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "") + referrerUrl);
                    if (!TextUtils.isEmpty(referrerUrl)) {
                        // A positive stored long means the referrer is sent right away; otherwise
                        // it is kept in prefs.
                        if (SecurePrefs.getLong(StringDecryptor.decrypt("", ""), 0L) > 0) {
                            AnalyticsTracker.getInstance().sendStringPair(StringDecryptor.decrypt("", ""), referrerUrl);
                        } else {
                            SecurePrefs.putString(StringDecryptor.decrypt("", ""), referrerUrl);
                        }
                        ReferrerTracker.referrerSaved = true;
                    }
                }
            } catch (Exception unused) {
            }
        } else if (responseCode == InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE) {
            Logger.verbose(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
        } else if (responseCode == InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED) {
            Logger.verbose(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
        }
        // The connection is ended after every response code, including OK once the details have
        // been read.
        InstallReferrerClient client = this.tracker.referrerClient;
        if (client != null) {
            client.endConnection();
        }
    }
}
