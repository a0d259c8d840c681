/*
 * Holds one process-wide SessionTracker and wires it to logging and analytics. init must run
 * first: it creates the tracker, registers a SessionListener whose callbacks mostly just log, and
 * subscribes this monitor to RemoteConfigManager results. Before init, trackActivity and onFailure
 * do nothing because the tracker field is still null. A remote config failure makes the tracker
 * send a ping, while a success is ignored.
 */
package app.activities;

import android.app.Activity;
import android.app.Application;

import analytics2.AnalyticsTracker;
import app.remote.config.ResultListener;
import app.remote.config.RemoteConfigManager;
import app.session2.SessionListener;
import app.session2.SessionTracker;
import core.StringDecryptor;
import app.util.Logger;

public class AppMonitor implements ResultListener {
    private static AppMonitor instance;
    private final String logTag = StringDecryptor.decrypt("", "");
    private SessionTracker tracker;

    private AppMonitor() {
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each building their own.
     */
    public static AppMonitor getInstance() {
        if (instance == null) {
            synchronized (AppMonitor.class) {
                if (instance == null) {
                    instance = new AppMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Each call builds a new SessionTracker, so a repeat call replaces the one that trackActivity
     * and onFailure use.
     */
    public void init(Application application) {
        SessionTracker sessionTracker = new SessionTracker();
        this.tracker = sessionTracker;
        sessionTracker.init(application, new SessionListener() {
            @Override
            public void onSessionTimeout() {
                Logger.debug(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            }

            @Override
            public void onAppForeground() {
                Logger.debug(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.debug(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.debug(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            }

            @Override
            public void reportSession(String sessionId, long sessionStartTime, long sessionTime) {
                Logger.debug(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "") + sessionId + StringDecryptor.decrypt("", "") + sessionStartTime + StringDecryptor.decrypt("", "") + sessionTime);
            }

            @Override
            public void reportInterval(String sessionId, long sessionStartTime, long intervalStart, long intervalLength) {
                Logger.debug(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "") + sessionId + StringDecryptor.decrypt("", "") + sessionStartTime + StringDecryptor.decrypt("", "") + intervalStart + StringDecryptor.decrypt("", "") + intervalLength);
                // Interval reports are the only callback here that is passed on as an analytics
                // event; the other callbacks only write to the debug log.
                AnalyticsTracker.getInstance().trackSessionEvent(sessionId, sessionStartTime, intervalStart, intervalLength);
            }

            @Override
            public void reportActivity(String sessionId, long sessionStartTime, String activity, long intervalStart, long intervalLength) {
                Logger.debug(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "") + sessionId + StringDecryptor.decrypt("", "") + sessionStartTime + StringDecryptor.decrypt("", "") + activity + StringDecryptor.decrypt("", "") + intervalStart + StringDecryptor.decrypt("", "") + intervalLength);
            }
        });
        // Registered after the tracker is assigned, so an onFailure callback that arrives through
        // this listener finds a non-null tracker.
        RemoteConfigManager.getInstance().addListener(this);
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
        // Copied to a local so the null check and the ping use the same reference.
        SessionTracker sessionTracker = this.tracker;
        if (sessionTracker != null) {
            sessionTracker.triggerPing();
        }
    }

    public void trackActivity(Activity activity) {
        SessionTracker sessionTracker = this.tracker;
        if (sessionTracker != null) {
            sessionTracker.start(activity);
        }
    }
}
