/*
 * Works out once per process whether this run falls on a different local calendar day than the
 * previous run. It compares the current time with a timestamp kept in SecurePrefs and then
 * overwrites that timestamp.
 */
package app.ads2;

import app.model.Keys;
import app.util.SecurePrefs;

import java.util.Calendar;

public class SessionState {

    // Answer of the first call, kept for the rest of the process.
    private static Boolean newDay = null;

    public static synchronized boolean isNewDay() {
        if (newDay == null) {
            long now = System.currentTimeMillis();
            long last = SecurePrefs.getLong(Keys.KEY_03, 0L);
            // On a first run the stored value is 0, an epoch day, so the answer is true.
            newDay = dayOf(last) != dayOf(now);
            SecurePrefs.putLong(Keys.KEY_03, now);
        }
        return newDay;
    }

    private static int dayOf(long timeMs) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMs);
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }
}
