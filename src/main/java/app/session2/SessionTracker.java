/*
 * Tracks app usage sessions from activity lifecycle callbacks and a periodic main-thread ping, and
 * passes the durations to a SessionListener. init registers the lifecycle callbacks once, and
 * start registers a broadcast receiver and opens the first session; every callback ignores events
 * until start has set running. While the app is in the foreground, a ping every intervalSeconds
 * reports the time since the last report, and each activity pause reports that activity's
 * duration. When the count of started activities drops to zero, the session ends. All times come
 * from currentSessionTime, which is a wall-clock base advanced by the monotonic clock.
 */
package app.session2;

import app.util.DeviceUtils;
import app.util.Logger;
import app.util.SecurePrefs;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import analytics2.EventBatcher;
import decoder.StringDecoder;

public class SessionTracker {
    private final String logTag = StringDecoder.StringDecryptor.decrypt("", "");

    private boolean initialized = false;
    private boolean running = false;
    private boolean debugMode = false;
    /**
     * Starts true. pauseSession, the ping and the receiver all check it before reporting; only
     * startNewSession sets it back to true.
     */
    private boolean inForeground = true;
    /**
     * When true, the next startNewSession generates a new sessionId. onActivityResumed and
     * checkSessionTimeout set it, so a resumed session can keep its old id.
     */
    private boolean freshSession = true;
    private boolean unusedFlag = false;
    private boolean reportPending = false;

    private long sessionStartTime = 0;
    /**
     * Paired readings of the monotonic and wall clocks, refreshed together by updateBaseTimes;
     * currentSessionTime needs both taken at the same moment.
     */
    private long elapsedBaseMs = SystemClock.elapsedRealtime();
    private long wallClockBaseMs = System.currentTimeMillis();

    private List<Activity> activityStack = null;
    private int activityCount = 0;
    private String sessionId = StringDecoder.StringDecryptor.decrypt("", "");
    private long sessionIdStart = 0;

    private final Random random = new Random();
    private long lastReportTime = 0;
    /**
     * Ping period in seconds; checkSessionTimeout uses this plus 10 seconds as its limit.
     */
    private long intervalSeconds = 30;

    /**
     * Resume time of each activity, keyed by class name, so two live instances of one class share
     * a single entry.
     */
    private final Map<String, Long> activityStartTimes = new LinkedHashMap<>();

    private Activity currentActivity;
    private SessionListener listener;

    /**
     * Runs on the main handler and checks the flags at run time, because a queued post can fire
     * after the app has left the foreground.
     */
    private final Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            if (!inForeground) return;
            if (!running) return;
            reportPing();
        }
    };

    /** Initialize the session tracker with the provided context and listener */
    public void init(Context context, SessionListener listener) {
        // A second call only logs an error, so the listener and callbacks from the first call stay
        // in place.
        if (initialized) {
            Logger.error(logTag, StringDecoder.StringDecryptor.decrypt("", ""));
            return;
        }

        updateBaseTimes();

        // The callbacks are registered on the Application, so every activity of the process is
        // seen, whatever context was passed in.
        Application app = (Application)context.getApplicationContext();
        debugMode = isDebuggable(context);

        if (activityStack != null) activityStack.clear();
        activityStack = new LinkedList<>();
        this.listener = listener;

        registerLifecycle(app);
        initialized = true;
    }



    /** Start session tracking */
    public void start(Context context) {
        if (running) {
            Logger.error(logTag, StringDecoder.StringDecryptor.decrypt("", ""));
            return;
        }

        updateBaseTimes();

        // The receiver is built and registered only the first time; the field then keeps the
        // instance.
        if (screenReceiver == null) {
            screenReceiver = new ScreenReceiver();
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction(StringDecoder.StringDecryptor.decrypt("", ""));
            intentFilter.addAction(StringDecoder.StringDecryptor.decrypt("", ""));
            intentFilter.addAction(StringDecoder.StringDecryptor.decrypt("", ""));

            // From API 33 (TIRAMISU) on, the receiver is registered with RECEIVER_EXPORTED;
            // earlier releases use the overload without flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(screenReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(screenReceiver, intentFilter);
            }
        }

        // Opens the first session before running is set, so listener.onSessionTimeout also fires
        // once at start.
        resumeSession();
        DeviceUtils.mainHandler.postDelayed(pingRunnable, intervalSeconds * 1000);

        running = true;
    }

    /**
     * Tells the listener that the previous session timed out, then opens a new session. It is used
     * by start and when an activity resumes while inForeground is false.
     */
    private void resumeSession() {
        logDebug(StringDecoder.StringDecryptor.decrypt("", "") + sessionStartTime);

        if (listener != null) listener.onSessionTimeout();
        startNewSession();
    }

    private void startNewSession() {
        // pauseSession measures duration from this value. sessionIdStart moves only when a new id
        // is made.
        sessionStartTime = currentSessionTime();
        random.setSeed(System.currentTimeMillis() + SystemClock.elapsedRealtime());

        if (freshSession) {
            // The id is the start time followed by a random number from 0 to 999; for example,
            // start 5000 and a draw of 42 give "500042".
            sessionId = sessionStartTime + "" + random.nextInt(1000);
            sessionIdStart = sessionStartTime;
        }

        // The first reported interval then begins at the session start.
        lastReportTime = sessionStartTime;
        inForeground = true;

        schedulePing(); // Since the session starts with this function, the first ping will be sent after 'intervalSeconds'.
    }

    /**
     * Ends the foreground part of a session. It returns at once if the session is already paused
     * or not running, so only the first stop is reported.
     */
    private void pauseSession(String reason) {
        if (!inForeground) return;
        if (!running) return;

        long sessionTime = currentSessionTime();
        if (listener != null) {
            // For example, start 10000 and now 70000 give 60000 ms. The start passed on is
            // sessionIdStart, which stays at the first start under the same id.
            sessionTime = sessionTime - sessionStartTime;

            logDebug(StringDecoder.StringDecryptor.decrypt("", "") + reason + StringDecoder.StringDecryptor.decrypt("", "") + sessionTime);
            listener.reportSession(sessionId, sessionIdStart, sessionTime);
        }
        inForeground = false;
    }

    /**
     * Reports the span from lastReportTime to now and then moves lastReportTime forward; for
     * example, last 10000 and now 40000 report start 10000 with length 30000. Listener errors are
     * swallowed, and the next ping is always scheduled.
     */
    private void reportPing() {
        Logger.verbose(logTag, StringDecoder.StringDecryptor.decrypt("", ""));
        try {
            long currTime = currentSessionTime();
            if (listener != null) {
                long deltaTime = currTime- lastReportTime ;
                listener.reportInterval(sessionId, sessionIdStart, lastReportTime, deltaTime);
                lastReportTime = currTime;
                Logger.verbose(logTag, StringDecoder.StringDecryptor.decrypt("", "") + deltaTime);
            }
        } catch (Exception ex) {
        }
        schedulePing();
    }

    private boolean isDebuggable(Context context) {
        return ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    /**
     * Posts the ping at once; the ping's own reschedule then restarts the timer from now.
     */
    public void triggerPing() {
        if (running == false) return;
        DeviceUtils.mainHandler.post(pingRunnable);
    }

    private void schedulePing() {
        // Removing the pending ping before posting means an early ping replaces the scheduled one
        // instead of adding another. Handler errors are ignored.
        try { DeviceUtils.mainHandler.removeCallbacks(pingRunnable); } catch (Exception ex) { }
        try { DeviceUtils.mainHandler.postDelayed(pingRunnable, intervalSeconds * 1000); } catch (Exception ex) { }
    }

    private void updateBaseTimes() {
        elapsedBaseMs = SystemClock.elapsedRealtime();
        wallClockBaseMs = System.currentTimeMillis();
    }

    /**
     * Adds the monotonic time since the base to the wall time at the base, so later device clock
     * changes do not shift results. For example, a wall base of 1000000, an elapsed base of 500
     * and elapsed now of 2500 give 1002000.
     */
    private long currentSessionTime() {
        return wallClockBaseMs + (SystemClock.elapsedRealtime() - elapsedBaseMs);
    }

    private void registerLifecycle(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle i) {
                logDebug(StringDecoder.StringDecryptor.decrypt("", "") + a.getComponentName().getClassName());
            }
            @Override
            public void onActivityDestroyed(Activity a) {
                logDebug(StringDecoder.StringDecryptor.decrypt("", "") + a.getComponentName().getClassName());
             }
            @Override
            public void onActivityPaused(Activity a) {
                // Order of steps: save the pause timestamp, report the activity duration and a
                // ping, then call onAppForeground.
                if (running == false) return;

                try {
                    if (listener != null) listener.onActivityPaused(a);
                    Logger.verbose(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", ""));
                    // Stores the wall-clock time of this pause for the gap check in
                    // onActivityResumed.
                    SecurePrefs.putLong(StringDecoder.StringDecryptor.decrypt("", ""), System.currentTimeMillis());
                } catch (Exception ex) {
                }

                String name = a.getComponentName().getClassName();
                logDebug(StringDecoder.StringDecryptor.decrypt("", "") + name);
                reportActivityStop(name);
                if (listener != null) listener.onAppForeground();
            }
            @Override
            public void onActivityResumed(Activity a) {
                if (running == false) return;

                try {
                    if (listener != null) listener.onActivityResumed(a);
                    Logger.verbose(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", ""));
                    // A missing value defaults to 0, so the first resume gives a huge diff and
                    // counts as a fresh start.
                    long lastResumeNone = SecurePrefs.getLong(StringDecoder.StringDecryptor.decrypt("", ""), 0);
                    long currentTime = System.currentTimeMillis();
                    long diff = currentTime- lastResumeNone;
                    Logger.verbose(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", "") + diff);

                    // A gap of 30 s or less keeps the current sessionId. A longer gap, for example
                    // 45000 ms, logs an event, stores the current time and marks the next session
                    // as fresh.
                    freshSession = false;
                    if (diff > 30000L) {
                        EventBatcher.getInstance().logEvent(StringDecoder.StringDecryptor.decrypt("", ""), null);
                        SecurePrefs.putLong(StringDecoder.StringDecryptor.decrypt("", ""), System.currentTimeMillis());
                        freshSession = true;
                    }
                } catch (Exception ex) {
                }

                String name = a.getComponentName().getClassName();
                logDebug(StringDecoder.StringDecryptor.decrypt("", "") + name);
                // Overwrites any earlier start recorded for the same class name.
                activityStartTimes.put(name, currentSessionTime());

                // Resuming after a pause opens a new session; freshSession, set above, decides
                // whether it gets a new id.
                if (!inForeground) resumeSession();

                // Even in the foreground, more than 40 s since the last report forces a new
                // session with a new id.
                checkSessionTimeout();
                // Keeps the started count from staying negative, for example when a stop arrives
                // for an activity that started before running was set.
                if (activityCount < 0) activityCount = 0;
            }
            @Override
            public void onActivityStarted(Activity a) {
                if (running == false) return;
                logDebug(StringDecoder.StringDecryptor.decrypt("", "") + a.getComponentName().getClassName());
                activityCount++;
            }
            @Override
            public void onActivityStopped(Activity a) {
                if (running == false) return;
                logDebug(StringDecoder.StringDecryptor.decrypt("", "") + a.getComponentName().getClassName());
                activityCount--;
                // Only the last started activity stopping ends the foreground session.
                if (activityCount == 0) pauseSession(StringDecoder.StringDecryptor.decrypt("", ""));
            }
            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle i) {
            }
        });
    }

    private void logDebug(String message) {
        if (debugMode == false) return;
        Logger.verbose(logTag, message);
    }

    private void checkSessionTimeout() {
        long elapsed = currentSessionTime() - lastReportTime;
        // (30 + 10) * 1000 = 40000 ms. Each ping moves lastReportTime forward, so the gap exceeds
        // this only when no report has run for that long.
        long timeout = (intervalSeconds + 10) * 1000;
        if (elapsed > timeout) {
            freshSession = true;
            startNewSession();
        }
    }

    private void reportActivityStop(String name) {
        try {
            if (!TextUtils.isEmpty(name)) {
                // If no start was recorded for this name, unboxing the null throws and the catch
                // skips the activity report; the ping below still runs.
                long startTime = activityStartTimes.remove(name);
                long sessionTime = currentSessionTime();
                long deltaTime = sessionTime - startTime;

                if (listener != null) reportActivity(sessionId, sessionIdStart, name, startTime, deltaTime);
            }
        } catch (Exception ex) {
        }
        // Closes the current interval at the moment of the pause.
        reportPing();
    }

    private void reportActivity(String sessionId, long sessionStartTime, String activity, long intervalStart, long intervalLength) {
        // Activity reports are dropped while inForeground is false.
        if (inForeground == false) return;
        listener.reportActivity(sessionId, sessionStartTime, activity, intervalStart, intervalLength);
    }

    private ScreenReceiver screenReceiver = null;
    private class ScreenReceiver  extends BroadcastReceiver {
        private String lastAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            lastAction = intent.getAction();

            if (StringDecoder.StringDecryptor.decrypt("", "").equals(lastAction)) {
                Logger.verbose(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", ""));
            } else if (StringDecoder.StringDecryptor.decrypt("", "").equals(lastAction)) {
                Logger.verbose(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", ""));
                // Sends a final interval while still in the foreground, then stops further pings,
                // since pingRunnable and pauseSession both check inForeground.
                if (inForeground) reportPing();
                inForeground = false;
            } else if (StringDecoder.StringDecryptor.decrypt("", "").equals(lastAction)) {
            }
        }
    }

}
