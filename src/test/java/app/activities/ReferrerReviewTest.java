/*
 * Robolectric tests of install referrer retrieval, its retry schedule, and the day-2 review prompt
 * event. The referrer test installs a Play Store package that offers the referrer service, and
 * binds a stub returning a fixed bundle, so ReferrerTracker's real connect path runs against it.
 * The review tests mark the build debuggable, save an event token, and set the stored first-launch
 * time back by some hours. They then count the prompt's debug line, which follows the concatenated
 * key, token, revenue, currency and order id format.
 */
package app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import analytics.EventTracker;
import app.util.Logger;
import app.util.SecurePrefs;
import org.talroro.bitmovin.unity.UnityPlayerActivity;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReviewTest {
    /**
     * 60 × 60 × 1000 ms.
     */
    private static final long HOUR = 3600000L;

    private static long logs(String tag, String msg) {
        return ShadowLog.getLogs().stream().filter(l -> l.tag.equals(tag) && l.msg.contains(msg)).count();
    }

    // A debuggable build (EventTracker logs what it hands to Adjust), the server's token for the prompts' key.
    private static void debugBuildWithToken() {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Logger.setEnabled(true);
        EventTracker.saveEventTokens(Collections.singletonMap("", "tokR"));
    }

    @Test
    public void installReferrer_tryConnectAsServiceInitializerDoes_storesTheReferrerFromThePlayStore() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo store = new PackageInfo(); // the Play Store, played by the test
        store.packageName = "com.android.vending";
        store.versionCode = 90000000;
        pm.installPackage(store);
        ComponentName service = new ComponentName(store.packageName,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Binding to the component returns this stub, whose method answers the referrer request
        // with the given details bundle.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", "utm_source=ads");
                details.putLong("install_begin_timestamp_seconds", 1);
                return details;
            }
        });
        // referrerSaved is static, so it is reset before the call to make the assertion below
        // depend only on this connect.
        ReferrerTracker.referrerSaved = false;
        new ReferrerTracker().tryConnect(app);
        TestSupport.idle();
        assertEquals("utm_source=ads", SecurePrefs.getString("", ""));
        assertTrue(ReferrerTracker.referrerSaved);
    }

    @Test
    public void referrerRetries_atOnceUpTo100_thenEvery3MinutesUpTo120() {
        ShadowLog.setLoggable("InstallReferrerClient", Log.VERBOSE);
        ReferrerTracker tracker = new ReferrerTracker();
        ReferrerStateListener listener = new ReferrerStateListener(tracker, RuntimeEnvironment.getApplication());
        ReferrerTracker.referrerSaved = false;
        // Starting at 99, the first disconnect retries at once, which logs one setup line.
        ReferrerTracker.retryCount = 99;
        listener.onInstallReferrerServiceDisconnected(); // the Play Store drops the connection
        assertEquals(1, logs("InstallReferrerClient", "Starting install referrer service setup"));
        listener.onInstallReferrerServiceDisconnected();
        // The second disconnect raises the count to 101 but logs no new setup line, so above 100
        // the retry is scheduled instead of run at once.
        assertEquals(101, ReferrerTracker.retryCount);
        assertEquals(1, logs("InstallReferrerClient", "Starting install referrer service setup"));
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        // The scheduled retry runs once three minutes of looper time pass.
        assertEquals(2, logs("InstallReferrerClient", "Starting install referrer service setup"));
        ReferrerTracker.retryCount = 119;
        listener.onInstallReferrerServiceDisconnected();
        // At 119 the next disconnect leaves no scheduled retry, so retrying stops at 120.
        assertNull(tracker.retryTask);
    }

    @Test
    public void reviewDay2Event_atTheActivityStart_whenTheFirstLaunchWas30HoursAgo() {
        debugBuildWithToken();
        // The first launch is placed 30 × 3600000 = 108000000 ms in the past.
        SecurePrefs.putLong("", System.currentTimeMillis() - 30 * HOUR);
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(UnityPlayerActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create();
        // Only onCreate runs, which is enough to log the day-2 event once.
        assertEquals(1, logs("", "tokR-1.0nullnull"));
    }

    @Test
    public void reviewRules_day2WindowOnly_showOnceOncePerPrompter() {
        debugBuildWithToken();
        ReviewPrompter prompter = new ReviewPrompter();
        // Of 10, 50 and 30 hours ago, only 30 falls in the day-2 window, and the repeated call
        // afterwards adds no event, so the count stays at 1.
        for (long hours : new long[] {10, 50, 30}) {
            SecurePrefs.putLong("", System.currentTimeMillis() - hours * HOUR);
            prompter.showPromptIfDue();
        }
        prompter.showPromptIfDue();
        assertEquals(1, logs("", "tokR-1.0nullnull"));
        prompter.showOnce();
        prompter.showOnce();
        // showOnce logs once per ReviewPrompter instance, so two calls on one prompter plus a new
        // prompter add two lines, making 3 in all.
        new ReviewPrompter().showOnce();
        assertEquals(3, logs("", "tokR-1.0nullnull"));
    }
}
