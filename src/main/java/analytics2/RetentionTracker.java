/*
 * Counts app launches in SecurePrefs and turns the counts into analytics events keyed to how many
 * whole days have passed since the stored first-launch time. recordLaunch is the entry point: it
 * seeds the first-launch time and milestone set, rolls the daily counter over, bumps the daily and
 * lifetime counters, then runs trackDayMilestone, trackDailyEvents and trackSessionMilestones in
 * that order. onAppForeground only re-runs the daily check without counting a session. Events go
 * to EventTracker, AnalyticsTracker, Firebase and the Facebook AppEventsLogger, and boolean flags
 * in SecurePrefs keep the day-one events from repeating.
 */
package analytics2;

import analytics.EventTracker;
import app.util.AppContextHolder;
import app.util.DeviceInfo;
import app.util.SecurePrefs;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashSet;
import java.util.Set;
import decoder.StringDecoder;

public class RetentionTracker {
    /**
     * Launch counts checked by trackDayMilestone; stays null until initMilestones runs, so the day
     * check does nothing before the first recordLaunch on this instance.
     */
    private Set<Integer> launchMilestones;

    private final String firstLaunchKey = StringDecoder.StringDecryptor.decrypt("", "");
    /**
     * Public so other code can read the same lifetime launch total from SecurePrefs.
     */
    public final String launchCountKey = StringDecoder.StringDecryptor.decrypt("", "");

    private final String logTag = StringDecoder.StringDecryptor.decrypt("", "");

    /**
     * Set once in the constructor; trackDailyEvents still null-checks it before logging.
     */
    private FirebaseAnalytics analytics = null;

    public RetentionTracker() {
        // AppContextHolder must already hold a context here, since its context is used straight
        // away.
        analytics = FirebaseAnalytics.getInstance(AppContextHolder.getInstance().getContext());
    }

    /**
     * Fires events when today's launch count lands on a milestone, picking the event by both the
     * count and the days since first launch. Only day 0 (all seven milestones) and day 2 (3, 5 and
     * 10) have events; day 1 and days after 2 send nothing. Example: the fifth launch on day 2
     * takes the count == 5 branch under daysSince == 2. Since count rises by one per launch and
     * resets only on rollover, each milestone fires at most once per tracked day.
     */
    private void trackDayMilestone(int count) {
        if (launchMilestones == null) return;
        if (!launchMilestones.contains(count)) return;

        long daysSince = daysSinceFirstLaunch();

        if (daysSince == 0) {
            if (count == 3) {
                EventTracker.trackEvent(StringDecoder.StringDecryptor.decrypt("", ""));
                AnalyticsTracker.getInstance().trackFlagsEvent(StringDecoder.StringDecryptor.decrypt("", ""), false, true, false);
            } else if (count == 5) {
                EventTracker.trackEvent(StringDecoder.StringDecryptor.decrypt("", ""));
                AnalyticsTracker.getInstance().trackFlagsEvent(StringDecoder.StringDecryptor.decrypt("", ""), false, true, false);
            } else if (count == 10) {
                EventTracker.trackEvent(StringDecoder.StringDecryptor.decrypt("", ""));
                AnalyticsTracker.getInstance().trackFlagsEvent(StringDecoder.StringDecryptor.decrypt("", ""), false, true, false);
            } else if (count == 15) {
                EventTracker.trackEvent(StringDecoder.StringDecryptor.decrypt("", ""));
                AnalyticsTracker.getInstance().trackFlagsEvent(StringDecoder.StringDecryptor.decrypt("", ""), false, true, false);
            } else if (count == 20) {
                EventTracker.trackEvent(StringDecoder.StringDecryptor.decrypt("", ""));
                AnalyticsTracker.getInstance().trackFlagsEvent(StringDecoder.StringDecryptor.decrypt("", ""), false, true, false);
            } else if (count == 25) {
                EventTracker.trackEvent(StringDecoder.StringDecryptor.decrypt("", ""));
                AnalyticsTracker.getInstance().trackFlagsEvent(StringDecoder.StringDecryptor.decrypt("", ""), false, true, false);
            } else if (count == 30) {
                EventTracker.trackEvent(StringDecoder.StringDecryptor.decrypt("", ""));
                AnalyticsTracker.getInstance().trackFlagsEvent(StringDecoder.StringDecryptor.decrypt("", ""), false, true, false);
            }
        } else if (daysSince == 2) {
            if (count == 3) {
                EventTracker.trackEvent(StringDecoder.StringDecryptor.decrypt("", ""));
                AnalyticsTracker.getInstance().trackFlagsEvent(StringDecoder.StringDecryptor.decrypt("", ""), false, true, false);
            } else if (count == 5) {
                EventTracker.trackEvent(StringDecoder.StringDecryptor.decrypt("", ""));
                AnalyticsTracker.getInstance().trackFlagsEvent(StringDecoder.StringDecryptor.decrypt("", ""), false, true, false);
            } else if (count == 10) {
                EventTracker.trackEvent(StringDecoder.StringDecryptor.decrypt("", ""));
                AnalyticsTracker.getInstance().trackFlagsEvent(StringDecoder.StringDecryptor.decrypt("", ""), false, true, false);
            }
        }
    }

    /**
     * Stores a day-0 session total, then on day 1 counts launches again and fires events when that
     * second count reaches 10, 15 or 20, provided day 0 had at least that many sessions. Example:
     * with 16 sessions on day 0, the 10th and 15th day-one launches fire but the 20th does not.
     */
    private void trackSessionMilestones() {
        long daysSince = daysSinceFirstLaunch();
        final String SESSION_COUNT_KEY = StringDecoder.StringDecryptor.decrypt("", "");

        int sessions = SecurePrefs.getInt(SESSION_COUNT_KEY, 0);

        // Day 0 only counts; nothing is checked until day 1 with at least 10 counted sessions, and
        // day 2 onward does nothing.
        if (daysSince == 0) {
            SecurePrefs.putInt(SESSION_COUNT_KEY, sessions + 1);
        } else if (daysSince == 1 && sessions >= 10) {
            final String SESSION_LOG_KEY = StringDecoder.StringDecryptor.decrypt("", "");
            int sessionLogNumber = SecurePrefs.getInt(SESSION_LOG_KEY, 0);
            // The counter stops at 21: once past 20, later launches return before writing to
            // SecurePrefs again.
            if (sessionLogNumber > 20) return;

            sessionLogNumber++;
            SecurePrefs.putInt(SESSION_LOG_KEY, sessionLogNumber);

            // Each flag makes its event fire only once
            if (sessionLogNumber == 10) {
                final String FLAG_10_KEY = StringDecoder.StringDecryptor.decrypt("", "");
                if (!SecurePrefs.getBoolean(FLAG_10_KEY, Boolean.FALSE)) {
                    EventTracker.trackEvent(StringDecoder.StringDecryptor.decrypt("", ""));
                    AnalyticsTracker.getInstance().trackFlagsEvent(StringDecoder.StringDecryptor.decrypt("", ""), false, true, false);
                    SecurePrefs.putBoolean(FLAG_10_KEY, true);
                }
            }

            if (sessionLogNumber == 15 && sessions >= 15) {
                final String FLAG_15_KEY = StringDecoder.StringDecryptor.decrypt("", "");
                if (!SecurePrefs.getBoolean(FLAG_15_KEY, Boolean.FALSE)) {
                    EventTracker.trackEvent(StringDecoder.StringDecryptor.decrypt("", ""));
                    AnalyticsTracker.getInstance().trackFlagsEvent(StringDecoder.StringDecryptor.decrypt("", ""), false, true, false);
                    SecurePrefs.putBoolean(FLAG_15_KEY, true);
                }
            }

            if (sessionLogNumber == 20 && sessions >= 20) {
                final String FLAG_20_KEY = StringDecoder.StringDecryptor.decrypt("", "");
                if (!SecurePrefs.getBoolean(FLAG_20_KEY, Boolean.FALSE)) {
                    EventTracker.trackEvent(StringDecoder.StringDecryptor.decrypt("", ""));
                    AnalyticsTracker.getInstance().trackFlagsEvent(StringDecoder.StringDecryptor.decrypt("", ""), false, true, false);
                    SecurePrefs.putBoolean(FLAG_20_KEY, true);
                }
            }
        }
    }

    /**
     * Seeds the first-launch time only when none is stored (0), so the first recordLaunch fixes
     * day 0 for good; the milestone set is built once per instance.
     */
    private void initMilestones() {
        if (SecurePrefs.getLong(firstLaunchKey, 0L) == 0L) {
            SecurePrefs.putLong(firstLaunchKey, System.currentTimeMillis());
        }

        if (launchMilestones == null) {
            launchMilestones = new HashSet<>();
            launchMilestones.add(3);
            launchMilestones.add(5);
            launchMilestones.add(10);
            launchMilestones.add(15);
            launchMilestones.add(20);
            launchMilestones.add(25);
            launchMilestones.add(30);
        }
    }

    /**
     * Whole days since first launch, truncated by integer division: 36 or 47 hours both give 1.
     * Returns 0 when no first-launch time is stored, so calls before any recordLaunch count as day
     * 0.
     */
    private long daysSinceFirstLaunch() {
        long firstLaunch = SecurePrefs.getLong(firstLaunchKey, 0L);
        if (firstLaunch == 0) return 0;

        return (System.currentTimeMillis() - firstLaunch) / DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Runs only the day-one check without adding a session, so coming to the foreground on day 1
     * can send the daily events if enough sessions were counted on day 0.
     */
    public void onAppForeground() {
        trackDailyEvents(false);
    }

    /**
     * Called once per launch. The whole body sits in a try that swallows exceptions, so any
     * failure silently skips the rest of the sequence.
     */
    public void recordLaunch() {
        try {
            Log.v(logTag, StringDecoder.StringDecryptor.decrypt("", ""));
            // Must run before trackDayMilestone, which returns early while launchMilestones is
            // null.
            initMilestones();

            final String DAILY_COUNT_KEY = StringDecoder.StringDecryptor.decrypt("", "");

            // Reset happens before the increment, so the first launch of a new day counts as 1. On
            // the very first launch the rollover reports true because no day start is stored yet.
            if (rollOverDayIfNeeded()) {
                SecurePrefs.putInt(DAILY_COUNT_KEY, 0);
            }

            int count = SecurePrefs.getInt(DAILY_COUNT_KEY, 0) + 1;
            SecurePrefs.putInt(DAILY_COUNT_KEY, count);

            // Lifetime total, never reset here, unlike the daily counter above.
            int launches = SecurePrefs.getInt(launchCountKey, 0) + 1;
            SecurePrefs.putInt(launchCountKey, launches);

            // These two checks use the daily count, so they can fire again on any later day that
            // reaches 5 or 8 launches.
            if (count == 5) {
                final String EVENT_AT_5 = StringDecoder.StringDecryptor.decrypt("", "");
                EventTracker.trackEvent(EVENT_AT_5);
                AnalyticsTracker.getInstance().trackFlagsEvent(StringDecoder.StringDecryptor.decrypt("", ""), false, true, false);
            }

            if (count == 8) {
                final String EVENT_AT_8 = StringDecoder.StringDecryptor.decrypt("", "");
                EventTracker.trackEvent(EVENT_AT_8);
                AnalyticsTracker.getInstance().trackFlagsEvent(StringDecoder.StringDecryptor.decrypt("", ""), false, true, false);
            }

            // From the eighth lifetime launch on, this block sends a Facebook event on every
            // launch, not once. The stored float is multiplied by 7.85 before sending, and the
            // inner catch keeps a failure here from skipping the three trackers below.
            if (launches >= 8) {
                try {
                    AppEventsLogger logger =
                            AppEventsLogger.newLogger(AppContextHolder.getInstance().getContext());
                    final String STORED_VALUE_KEY = StringDecoder.StringDecryptor.decrypt("", "");
                    float value = SecurePrefs.getFloat(STORED_VALUE_KEY, 0.0f);
                    Bundle params = new Bundle();
                    params.putString(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", ""));
                    params.putFloat(StringDecoder.StringDecryptor.decrypt("", ""), value * 7.85f);
                    params.putString(StringDecoder.StringDecryptor.decrypt("", ""), DeviceInfo.getStoredValue());
                    params.putLong(StringDecoder.StringDecryptor.decrypt("", ""), DeviceInfo.getStoredLong());
                    params.putLong(StringDecoder.StringDecryptor.decrypt("", ""), System.currentTimeMillis());
                    logger.logEvent(StringDecoder.StringDecryptor.decrypt("", ""), params);
                } catch (Exception ignored) {
                }
            }

            // All three rely on the first-launch time seeded above; only trackDayMilestone takes
            // today's count, the other two keep their own SecurePrefs counters.
            trackDayMilestone(count);
            trackDailyEvents(true);
            trackSessionMilestones();
        } catch (Exception ignored) {
        }
    }

    /**
     * On day 0 counts sessions when recordSession is true; on day 1, once, sends one event per
     * threshold in dailyLogin that the stored session total reached. Day 2 and later return at
     * once.
     */
    private void trackDailyEvents(boolean recordSession) {
        long days = daysSinceFirstLaunch();
        if (days > 1) return;

        String sessionKey = StringDecoder.StringDecryptor.decrypt("", "");

        int sessions = SecurePrefs.getInt(sessionKey, 0);

        if (days == 0 && recordSession) {
            sessions++;
            SecurePrefs.putInt(sessionKey, sessions);
            return;
        } else if (sessions < 3) {
            return;
        }

        if (days == 1) { // session day 1
            final String DAILY_EVENTS_SENT_KEY = StringDecoder.StringDecryptor.decrypt("", "");
            // The flag written after the loop makes this one-shot: whichever of recordLaunch or
            // onAppForeground reaches here first on day 1 sends the events.
            if (SecurePrefs.getBoolean(DAILY_EVENTS_SENT_KEY, Boolean.FALSE)) return;

            final int[] dailyLogin = new int[]{3, 5, 8, 12, 15, 20, 25};

            // Thresholds are cumulative: with 9 sessions, indices 0, 1 and 2 (3, 5 and 8) all fire
            // in one pass. The default branch is unreachable because i stays within the seven
            // cases.
            for (int i = 0; i < dailyLogin.length; i++) {
                if (sessions >= dailyLogin[i]) {
                    String eName;
                    switch (i) {
                        case 0:
                            eName = StringDecoder.StringDecryptor.decrypt("", "");
                            break;
                        case 1:
                            eName = StringDecoder.StringDecryptor.decrypt("", "");
                            break;
                        case 2:
                            eName = StringDecoder.StringDecryptor.decrypt("", "");
                            break;
                        case 3:
                            eName = StringDecoder.StringDecryptor.decrypt("", "");
                            break;
                        case 4:
                            eName = StringDecoder.StringDecryptor.decrypt("", "");
                            break;
                        case 5:
                            eName = StringDecoder.StringDecryptor.decrypt("", "");
                            break;
                        case 6:
                            eName = StringDecoder.StringDecryptor.decrypt("", "");
                            break;
                        default:
                            eName = "";
                            break;
                    }

                    if (analytics != null) {
                        analytics.logEvent(eName, null);
                    }
                    // Unlike this class's other trackFlagsEvent calls, this one passes true as the
                    // first flag and false as the second.
                    AnalyticsTracker.getInstance().trackFlagsEvent(eName, true, false, false);
                }
            }

            // Because sessions is at least 3 here, at least one event has been sent before the
            // flag is set.
            SecurePrefs.putBoolean(DAILY_EVENTS_SENT_KEY, true);
        }
    }

    // Once 24 hours have passed, moves the stored day start forward by whole days
    private boolean rollOverDayIfNeeded() {
        final String DAY_ROLLOVER_KEY = StringDecoder.StringDecryptor.decrypt("", "");
        long dayStartMS = SecurePrefs.getLong(DAY_ROLLOVER_KEY, 0L);
        long now = System.currentTimeMillis();

        // Difference in whole hour buckets: a day start at 10:00 and now 3 days 5 hours later
        // gives 77.
        int hours = (int) (now / DateUtils.HOUR_IN_MILLIS) - (int) (dayStartMS / DateUtils.HOUR_IN_MILLIS);
        if (hours >= 24) {
            // 77 / 24 = 3 whole days, so the stored start moves exactly 3 days forward and keeps
            // its original hour of day instead of jumping to now.
            long nextStart = hours / 24 * 24 * 60 * 60 * 1000L + dayStartMS;
            // With no stored start (0), hours is huge, so the first call stores the current time
            // and returns true.
            SecurePrefs.putLong(DAY_ROLLOVER_KEY, dayStartMS != 0L ? nextStart : now);
            return true;
        }

        return false;
    }
}
