package app.analytics;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import app.util.Logger;
import app.util.SecurePrefs;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsIdManagerTest {

    private static int retries(AnalyticsIdManager ids) throws Exception {
        Field f = AnalyticsIdManager.class.getDeclaredField("retryCount");
        f.setAccessible(true);
        return f.getInt(ids);
    }

    // ActivityHandler.initSdks starts the three at once on their own threads; one at a time here, as their
    // writes race for the one hidden prefs slot.
    @Test
    public void identifiers_guidStored_thenOverwrittenByTheNullAppInstanceId_userIdRetriedEvery2sUpTo30()
            throws Exception {
        Logger.setEnabled(true);
        AnalyticsIdManager ids = new AnalyticsIdManager();
        ids.trackAdvertisingId();
        TestSupport.idleUntil(() -> ShadowLog.getLogsForTag("").stream().anyMatch(
                l -> l.msg.startsWith("com.google.android.gms.common.GooglePlayServicesNotAvailableException")));
        ids.ensureDeviceGuid();
        TestSupport.idleUntil(() -> SecurePrefs.getString("", "").startsWith("XZ")); // Facebook's device GUID
        ids.fetchAppInstanceId(); // Firebase answers with a null id here (no Play services)
        TestSupport.idleUntil(() -> SecurePrefs.getString("", "?").equals("?"));
        for (int i = 0; i < 35; i++) {
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        assertEquals(30, retries(ids)); // no user id stored
        SecurePrefs.putLong("", 42);
        ids.fetchUserId();
        assertEquals(0, retries(ids));
    }
}
