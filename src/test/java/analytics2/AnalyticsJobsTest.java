package analytics2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import analytics.EventTracker;
import app.ads2.RemoteConfig;
import app.ads2.Session;
import app.crash.CrashHandler;
import app.sync.Dispatcher;
import app.util.AppUtils;
import app.util.Logger;
import app.util.SecurePrefs;
import com.facebook.FacebookSdk;
import okhttp3.mockwebserver.MockWebServer;
import org.talroro.bitmovin.unity.UnityPlayerActivity;
import testsupport.TestSupport;

/** Seen through what the code hands on: batcher queue, dispatcher cache, Adjust's log, the app's debug log. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JSONObject> queued() {
        return field(EventBatcher.getInstance(), "pendingEvents");
    }

    // The event data inside a queued element {"":{"":{"":data}}} (all keys hidden).
    private static Object data(JSONObject element) {
        return element.optJSONObject("").optJSONObject("").opt("");
    }

    private static long logs(String tag, String msg) {
        return ShadowLog.getLogs().stream().filter(l -> l.tag.equals(tag) && l.msg.contains(msg)).count();
    }

    private static long adjustEvents() {
        return logs("Adjust", "can't perform trackEvent");
    }

    // A debuggable build: the app's Logger is on (DebugInitializer), EventTracker logs what it hands to Adjust.
    private static void debugBuild() {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Logger.setEnabled(true);
    }

    private static ActivityController<UnityPlayerActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(UnityPlayerActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    // To the background and back: LifecycleTracker marks a returning session and fetches the config again.
    private static void returnToForeground(ActivityController<UnityPlayerActivity> c) {
        c.pause().stop().restart().resume();
        TestSupport.idle();
    }

    // Start-up's own event, queued as every event of a cold first session, is not the one a test looks at.
    @Before
    public void dropTheStartUpEvent() {
        TestSupport.awaitRequests();
        queued().clear();
    }

    @Test
    public void ownBatch_coldFirstSessionBatchesEveryEvent_tenthCachedWithoutIdAndAddress_resentWhenTheConfigFetchFails()
            throws Exception {
        try (MockWebServer server = TestSupport.startServer()) {
            ActivityController<UnityPlayerActivity> c = launch();
            assertFalse(Session.isFirstLaunch()); // a cold first session
            List<Object> cache = field(Dispatcher.getInstance(), "pendingBatches");
            int n = 0;
            while (queued().size() < 9 && n < 9) {
                AnalyticsTracker.getInstance().trackIntEvent(n++); // the game's call
            }
            int cached = cache.size();
            SecurePrefs.putLong("", 42); // a user id, so no address
            AnalyticsTracker.getInstance().trackIntEvent(n);
            assertEquals(0, queued().size());
            assertEquals(cached + 1, cache.size());
            Object batch = cache.get(cached);
            JSONArray events = field(batch, "events");
            assertEquals(10, events.length());
            assertEquals(n, ((JSONObject) data(events.getJSONObject(9))).getInt(""));
            // The fetch on the return fails (as HTTP always does here): AnalyticsInitializer -> EventBatcher.stop().
            returnToForeground(c);
            TestSupport.idleUntil(() -> !cache.contains(batch));
            assertTrue(cache.stream().anyMatch(b -> field(b, "events") == events));
            assertEquals(0, server.getRequestCount());
            // A later session: the game's (non-priority) events go to Adjust, with the config's token.
            assertTrue(Session.isFirstLaunch());
            RemoteConfig.getInstance().saveSessionId("tok");
            int waiting = queued().size();
            long toAdjust = adjustEvents();
            AnalyticsTracker.getInstance().trackIntEvent(n + 1);
            assertEquals(waiting, queued().size());
            assertEquals(toAdjust + 1, adjustEvents());
        }
    }

    // A batch of 10 as EventBatcher hands it over in a cold first session; Dispatcher.enqueue caches it, as it
    // needs a user id (long) and an address (string) in the one hidden prefs slot.
    private static JSONArray batchOfTen() {
        Dispatcher.getInstance().storePending(); // what earlier tests of this process left (handed to Adjust)
        ShadowLog.clear();
        for (int i = 0; i < 10; i++) {
            AnalyticsTracker.getInstance().trackIntEvent(i);
        }
        List<Object> cache = field(Dispatcher.getInstance(), "pendingBatches");
        assertEquals(1, cache.size());
        return field(cache.get(0), "events");
    }

    @Test
    public void dispatcherUploadReachedOnlyByReflection_failsInHeaderInterceptor_handsEventsToAdjustAtTheRetryLimit()
            throws Exception {
        try (MockWebServer server = TestSupport.startServer()) {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, "a1b2c3"); // the host's id
            RemoteConfig.getInstance().saveSessionId("tok");
            JSONArray events = batchOfTen();
            Logger.setEnabled(true);
            TestSupport.awaitRequests(); // the start-up fetch, which fails the same way
            ShadowLog.clear();
            Method upload = Dispatcher.class.getDeclaredMethod("upload", String.class, JSONArray.class);
            upload.setAccessible(true);
            upload.invoke(Dispatcher.getInstance(), "", events);
            TestSupport.idleUntil(() -> adjustEvents() == 10); // retry limit 0 without a config
            assertEquals(1, logs("", "IllegalArgumentException: name is empty"));
            assertEquals(0, server.getRequestCount());
        }
    }

    @Test
    public void batchOfTen_waitsForAConnection_flushWhenOnlyOnTrue() {
        List<Object> cache = field(Dispatcher.getInstance(), "pendingBatches");
        int cached = cache.size();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int i = 0; i < 10; i++) {
            AnalyticsTracker.getInstance().trackIntEvent(i);
        }
        EventBatcher.getInstance().flushWhen(false);
        assertEquals(10, queued().size());
        shadowOf(cm).setActiveNetworkInfo(online);
        AnalyticsTracker.getInstance().trackIntEvent(10);
        assertEquals(0, queued().size());
        assertEquals(11, ((JSONArray) field(cache.get(cached), "events")).length());
        AnalyticsTracker.getInstance().trackIntEvent(11);
        EventBatcher.getInstance().flushWhen(true);
        assertEquals(0, queued().size());
        assertEquals(cached + 2, cache.size());
    }

    @Test
    public void adjustChannel_onceStartedTheCacheAndEveryEventGoToAdjustWithTheConfigToken() throws Exception {
        RemoteConfig.getInstance().saveSessionId("tok"); // as ConfigManager keeps it (an address: no user id then)
        EventBatcher b = EventBatcher.getInstance();
        JSONObject data = new JSONObject().put("", 1);
        batchOfTen();
        b.logEvent("", data);
        assertEquals(1, queued().size());
        assertEquals(0, adjustEvents());
        b.start(); // as AnalyticsInitializer on a config success (no 2xx here): the cache goes to Adjust
        b.logEvent("", data);
        assertEquals(11, adjustEvents());
        assertEquals(22, logs("Adjust", "Callback parameter key is empty")); // its hidden callback keys refused
        assertEquals(1, queued().size());
        RemoteConfig.getInstance().saveSessionId("");
        b.logEvent("", data);
        assertEquals(11, adjustEvents()); // no token: dropped
    }

    @Test
    public void oncePerVersion_sdkInfoAtStart_gatedEventOncePerValue_againAfterAnUpdate() throws Exception {
        TestSupport.idle();
        assertEquals(100, SecurePrefs.getInt(FacebookSdk.getSdkVersion(), -1)); // trackSdkInfo at start
        AnalyticsTracker t = AnalyticsTracker.getInstance();
        t.trackGatedEvent("", "9.1");
        TestSupport.idle();
        t.trackGatedEvent("", "9.1");
        TestSupport.idle();
        assertEquals(1, queued().size());
        assertEquals("9.1", ((JSONObject) data(queued().get(0))).get(""));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 101;
        t.trackGatedEvent("", "9.1");
        TestSupport.idle();
        assertEquals(2, queued().size());
        assertEquals(101, SecurePrefs.getInt("9.1", -1));
    }

    @Test
    public void firebaseValueEvents_builtAsBillingManagerDoesForAPurchase() {
        debugBuild();
        EventTracker.saveEventTokens(Collections.singletonMap("", "tokF"));
        new FirebaseEventLogger().logConditionalEvent(true, 9.5);
        assertEquals(3, queued().size()); // value event, >=9 event, daily amount event (as flags events)
        assertEquals(1, logs("", "tokF9.5null")); // the daily amount handed to Adjust
    }

    @Test
    public void firebaseRules_nineOnceFlagLostInTheSharedSlot_dayAlwaysRollsOverSoCentsNeverAddUp() {
        FirebaseEventLogger f = new FirebaseEventLogger();
        f.logConditionalEvent(false, 9.5);
        f.logConditionalEvent(false, 9.5);
        assertEquals(6, queued().size()); // the >=9 event again: later writes overwrote its flag
        EventBatcher.getInstance().flush();
        SecurePrefs.putBoolean("", true);
        f.logConditionalEvent(false, 9.5);
        assertEquals(2, queued().size()); // flag set: >=9 event skipped
        f.logConditionalEvent(false, 0.004);
        f.logConditionalEvent(false, 0.004);
        assertEquals(4, queued().size()); // below a cent: no amount event
        assertEquals(0.004f, SecurePrefs.getFloat("", 0f), 1e-6f); // not 0.008
    }

    @Test
    public void retentionMilestonesNeverReached_eachCounterReadsTheSlotThePreviousOneWrote() {
        debugBuild();
        EventTracker.saveEventTokens(Collections.singletonMap("", "tokR"));
        RetentionTracker r = new RetentionTracker();
        for (int i = 0; i < 8; i++) {
            r.recordLaunch();
        }
        r.onAppForeground();
        assertEquals(4, SecurePrefs.getInt("", 0)); // day count 1, launches 2, sessions 3, session count 4
        assertEquals(0, queued().size());
        assertEquals(0, logs("", "tokR"));
    }

    @Test
    public void sessionTiming_launchEventAndTheNextPingCarryingTheGamesCountInAColdSession() {
        launch();
        TestSupport.idle();
        assertTrue(queued().size() > 0); // SessionManager.onLaunch's event
        AnalyticsTracker.getInstance().addEventCount(3); // the game's count
        // The next ping (every 30 s, or AppMonitor's on the failed config fetch) carries it, the later ones 0.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        TestSupport.idleUntil(() -> queued().stream().filter(e -> data(e) instanceof JSONObject
                && ((JSONObject) data(e)).optInt("") == 3).count() == 1);
    }

    @Test
    public void deeplinkGoesToAdjust_routedJsonEventIsQueuedUnderItsValue() throws Exception {
        Logger.setEnabled(true);
        RemoteConfig.getInstance().saveSessionId("tok");
        AnalyticsTracker t = AnalyticsTracker.getInstance();
        t.trackDeeplink(Uri.parse("game://offer/7"));
        assertEquals(1, logs("", "game://offer/7"));
        assertEquals(1, adjustEvents());
        t.routeEvent(new JSONObject("{\"\":{\"lvl\":3}}"));
        assertEquals(3, ((JSONObject) data(queued().get(0))).getInt("lvl"));
    }

    @Test
    public void crashHandlerInstalledAtStart_cannotSaveTheTraceUnderTheHiddenFileName_soNothingIsReported()
            throws Exception {
        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(h instanceof CrashHandler);
        Logger.setEnabled(true);
        h.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(logs("", "(Is a directory)") > 0); // earlier tests' apps chained their handlers too
        assertNull(AppUtils.readStoredValue());
        AnalyticsTracker.getInstance().trackAppInfoOnce(); // what the next start does
        assertEquals(0, queued().size());
        AnalyticsTracker.getInstance().trackException(new IllegalStateException("boom"));
        assertEquals("", ((JSONObject) data(queued().get(0))).get(""));
    }
}
