/*
 * Process-wide singleton for time values: setStartOffset records how far the uptime clock was past
 * a supplied elapsed amount, and currentTime returns wall-clock milliseconds.
 */
package app.activities;

import android.os.SystemClock;

public class ElapsedTimer {
    private static ElapsedTimer instance;
    private long startOffset;

    private ElapsedTimer() {
    }

    public static ElapsedTimer getInstance() {
        if (instance == null) {
            synchronized (ElapsedTimer.class) {
                if (instance == null) {
                    instance = new ElapsedTimer();
                }
            }
        }
        return instance;
    }

    public void setStartOffset(long elapsed) {
        // For example, an uptime of 10000 ms and an elapsed value of 4000 store an offset of 6000.
        this.startOffset = SystemClock.uptimeMillis() - elapsed;
    }

    public long currentTime() {
        return System.currentTimeMillis();
    }
}
