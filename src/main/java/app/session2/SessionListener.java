/*
 * Callback contract through which a session tracker reports session, interval and per-activity
 * durations, timeouts, and activity pause and resume events.
 */
package app.session2;

import android.app.Activity;

public interface SessionListener {
    void onSessionTimeout();
    void reportSession(String sessionId, long sessionStartTime, long sessionTime);
    void reportInterval(String sessionId, long sessionStartTime, long intervalStart, long intervalLength);
    void reportActivity(String sessionId, long sessionStartTime, String activity, long intervalStart, long intervalLength);
    void onAppForeground();
    void onActivityPaused(Activity activity);
    void onActivityResumed(Activity activity);
}
