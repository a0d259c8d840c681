package app.ads2;

/**
 * App session state shared by LifecycleTracker, ReviewPrompter and AnalyticsTracker.
 */
public class Session {

    // A cold start is pending (cleared at the first foreground).
    private static boolean started = false;
    // Set when the app comes back to the foreground.
    private static boolean firstLaunch = false;
    private static long startTime = 0;

    public static boolean isStarted() {
        return started;
    }

    public static void setStarted(boolean value) {
        started = value;
        if (value) {
            startTime = System.currentTimeMillis();
        }
    }

    public static boolean isFirstLaunch() {
        return firstLaunch;
    }

    public static void setFirstLaunch(boolean value) {
        firstLaunch = value;
    }

    public static long sinceStart(long now) {
        if (startTime <= 0) return 0;
        return now - startTime;
    }

    public static boolean hasStartTime() {
        return startTime > 0;
    }
}
