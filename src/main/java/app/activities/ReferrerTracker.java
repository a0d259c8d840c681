/*
 * Starts an Install Referrer client connection and holds the state its listener shares: static
 * flags for saved status and retry count, a static handler for delayed retries, and the current
 * client and retry task.
 */
package app.activities;

import android.content.Context;
import android.os.Handler;

import com.android.installreferrer.api.InstallReferrerClient;

import core.StringDecryptor;

public class ReferrerTracker {
    public static final String TAG = StringDecryptor.decrypt("", "");
    static boolean referrerSaved = false;
    static int retryCount = 0;
    static final Handler retryHandler = new Handler();
    InstallReferrerClient referrerClient;
    Runnable retryTask = null;

    final void connect(Context context) {
        InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        this.referrerClient = client;
        client.startConnection(new ReferrerStateListener(this, context));
    }

    public void tryConnect(Context context) {
        // Restricted contexts skip the connection, and any exception while connecting is
        // swallowed.
        if (context.isRestricted()) {
            return;
        }
        try {
            connect(context);
        } catch (Exception unused) {
        }
    }
}
