/*
 * Robolectric tests of activity tracking. They check which page the game receives through
 * UnityPlayer on a cold start and on each return, how ActivityStack follows activities as they
 * start and stop, and what the session tracker reports as time passes on the main looper. The
 * setup registers a RemoteConfigManager listener that records each fetch result, then waits for
 * the start-up fetch. Session tests use reflection to swap the tracker's private listener for a
 * proxy, which records each report and forwards it, and then advance the looper to see which
 * reports fall due.
 */
package app.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.talroro.bitmovin.legacy.LegacyUnityPlayerActivity;
import org.talroro.bitmovin.unity.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ads2.AdManager;
import app.ads2.Session;
import app.remote.config.RemoteConfigManager;
import app.remote.config.ResultListener;
import app.session.SessionManager;
import app.session2.SessionListener;
import app.session2.SessionTracker;
import app.util.SecurePrefs;
import testsupport.TestSupport;

/** LifecycleTracker with ActivityStack, and AppMonitor's session tracking. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrackingTest {

    /**
     * These are the page arguments the game receives for a cold start and for a return to the
     * foreground; they are compared exactly as written.
     */
    private static final String COLD = "IQ==\n";
    private static final String WARM = "5g==\n";
    /**
     * One entry is added per finished config fetch, true for success and false for failure, so
     * waiting on the list's size means waiting for a fetch to end.
     */
    private final List<Boolean> fetches = new ArrayList<>();
    private final List<String> reports = new ArrayList<>(); // "method sessionId seconds"
    /**
     * This holds the session id from the most recent report the proxy saw.
     */
    private String session;
    private ActivityController<UnityPlayerActivity> launcher;

    @Before
    public void startApp() {
        RuntimeEnvironment.getApplication();
        SessionManager.getInstance().setIdentity("GameObject", ""); // the game's registration
        RemoteConfigManager.getInstance().addListener(new ResultListener() {
            public void onSuccess() { fetches.add(true); }
            public void onFailure() { fetches.add(false); } // AppMonitor then asks its tracker for a ping
        });
        // Clearing the sent messages after the start-up fetch means pages() sees only what each
        // test triggers.
        TestSupport.idleUntil(() -> fetches.size() == 1); // the fetch at start
        UnityPlayer.sentMessages.clear();
    }

    // The pages the game heard since the last call.
    private static List<String> pages() {
        TestSupport.idle();
        List<String> pages = new ArrayList<>();
        // Each sent message has the method name at index 1 and its argument at index 2, and only
        // trackPage calls are kept.
        for (String[] message : UnityPlayer.sentMessages) if (message[1].equals("trackPage")) pages.add(message[2]);
        UnityPlayer.sentMessages.clear();
        return pages;
    }

    // The launcher starts AppMonitor's tracker (initSdks); what the tracker reports is recorded, then passed on.
    private void startRecordingSessions() throws Exception {
        launcher = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Field trackerField = AppMonitor.class.getDeclaredField("tracker");
        trackerField.setAccessible(true);
        SessionTracker tracker = (SessionTracker) trackerField.get(AppMonitor.getInstance());
        Field listenerField = SessionTracker.class.getDeclaredField("listener");
        listenerField.setAccessible(true);
        SessionListener original = (SessionListener) listenerField.get(tracker);
        // The proxy forwards every call with unchanged arguments to the original listener, so the
        // tracker's behaviour stays the same while its reports are observed.
        listenerField.set(tracker, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SessionListener.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("report")) {
                        session = (String) args[0];
                        // The last argument is a duration in milliseconds, cut to whole seconds,
                        // so 30000 is recorded as 30.
                        reports.add(method.getName() + " " + session + " " + (long) args[args.length - 1] / 1000);
                    }
                    return method.invoke(original, args);
                }));
    }

    private List<String> reportsAfter(long seconds) {
        // Advancing the looper's clock runs every task that falls due in that time, such as the
        // 30-second interval timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        List<String> got = new ArrayList<>(reports);
        reports.clear();
        return got;
    }

    // Away for the given time. The looper's clock moves the session times; the pause time the tracker keeps
    // (wall clock, in the one "" prefs slot) is set back by as much.
    private void returnAfter(long seconds) {
        launcher.pause().stop();
        reportsAfter(seconds);
        // The pause time is moved back by the time spent away, so after 31 s the stored value is
        // 31000 ms earlier and the tracker sees the full gap.
        SecurePrefs.putLong("", SecurePrefs.getLong("", 0) - seconds * 1000);
        launcher.restart().resume();
        TestSupport.idleUntil(() -> fetches.size() == 2); // the fetch on return, and the ping its failure asks for
        // The second entry is removed so that the next return can again wait for a size of 2.
        fetches.remove(1);
        reports.clear();
    }

    @Test
    public void firstActivityStartsTheSdks_coldStartPage_thenBackground_thenForegroundPageAndConfigFetch() {
        launcher = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // initSdks started session tracking: its screen receiver joins the connectivity one (both on action "")
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("")).size());
        assertSame(launcher.get(), ActivityStack.getInstance().getTopActivity());
        assertEquals(asList(COLD), pages());
        launcher.pause().stop();
        assertFalse(ActivityStack.getInstance().hasActivities());
        launcher.restart();
        assertEquals(asList(WARM), pages());
        assertTrue(Session.isFirstLaunch());
        TestSupport.idleUntil(() -> fetches.size() == 2); // refresh on the return to the foreground
    }

    @Test
    public void activityStack_onlyTheFirstStartedIsAForeground_lastStoppedIsTheBackground_returnFromAnAdIsNone() {
        launcher = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        ActivityController<LegacyUnityPlayerActivity> legacy =
                Robolectric.buildActivity(LegacyUnityPlayerActivity.class).setup();
        assertEquals(asList(COLD), pages());
        assertSame(legacy.get(), ActivityStack.getInstance().getTopActivity());
        launcher.pause().stop();
        // Once the launcher has stopped, only the legacy activity is left.
        assertTrue(ActivityStack.getInstance().isSingleActivity());
        legacy.pause().stop();
        assertNull(ActivityStack.getInstance().getTopActivity());
        // With no started activity, this call returns without effect.
        ActivityStack.getInstance().finishTopActivity(); // none to finish
        AdManager.getInstance().setInProgress(true); // a full-screen ad took the screen
        // While an ad is marked in progress, a return posts no page and clears the flag, so the
        // following return posts WARM again.
        legacy.restart().resume();
        assertEquals(asList(), pages());
        assertFalse(AdManager.getInstance().isInProgress());
        legacy.pause().stop().restart();
        assertEquals(asList(WARM), pages());
    }

    @Test
    public void intervalReportedEvery30s_sessionReportedWhenTheLastActivityStops_noPingsInBackground()
            throws Exception {
        startRecordingSessions();
        // No report comes at 29 s, and the first interval report comes only at the full 30 s.
        assertEquals(asList(), reportsAfter(29));
        List<String> first = reportsAfter(1);
        String id = session;
        assertEquals(asList("reportInterval " + id + " 30"), first);
        assertEquals(asList("reportInterval " + id + " 30"), reportsAfter(30));
        launcher.pause().stop();
        // Stopping the last activity reports, in this order, 60 s of activity, a zero interval and
        // a 60 s session, and after that nothing comes while in the background.
        assertEquals(asList("reportActivity " + id + " 60", "reportInterval " + id + " 0",
                "reportSession " + id + " 60"), reportsAfter(0));
        assertEquals(asList(), reportsAfter(120));
    }

    @Test
    public void returnWithin30sKeepsTheSession_laterReturnStartsANewOne() throws Exception {
        startRecordingSessions();
        reportsAfter(30);
        String first = session;
        // A 20 s absence keeps the same session id, while a 31 s absence starts a new one, so the
        // limit lies between these two values.
        returnAfter(20);
        assertEquals(asList("reportInterval " + first + " 30"), reportsAfter(30));
        returnAfter(31);
        assertEquals(1, reportsAfter(30).size());
        assertNotEquals(first, session);
    }
}
