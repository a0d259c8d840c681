/*
 * Robolectric tests that check how the analytics layer hands events to the Adjust and Facebook
 * SDKs. The results are observed only through ShadowLog output, the EventBatcher's private queue
 * read by reflection, and values left in SecurePrefs. Each test starts from the state left by the
 * application start-up, so counts are compared either with zero or with a baseline taken first.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import analytics2.EventBatcher;
import analytics2.UsageReporter;
import app.remote.config.RemoteConfigManager;
import app.util.Logger;
import app.util.SecurePrefs;
import com.facebook.FacebookSdk;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AdjustFacebookTest {

    @SuppressWarnings("unchecked")
    private static List<JSONObject> queued() {
        try {
            // Reflection reads the singleton's private pendingEvents field, and the returned list
            // is the field's own object, so later size checks see events queued after this call.
            Field f = EventBatcher.class.getDeclaredField("pendingEvents");
            f.setAccessible(true);
            return (List<JSONObject>) f.get(EventBatcher.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long logs(String tag, String msg) {
        // This counts every line logged so far in the run, start-up included, whose tag matches
        // exactly and whose message contains the text.
        return ShadowLog.getLogs().stream().filter(l -> l.tag.equals(tag) && l.msg.contains(msg)).count();
    }

    private static void debugBuild() {
        // The flag is set in place on the running application's info, so it stays set for the rest
        // of the test.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Logger.setEnabled(true);
    }

    @Test
    public void adjustStartedOnceByEventRouterInitializer_overTwoFetchesWithAToken_refusedForTheHiddenEnvironment()
            throws Exception {
        TestSupport.awaitRequests(); // the start fetch fails: no token, no start
        assertEquals(0, ShadowLog.getLogsForTag("Adjust").size());
        // Two good answers, as refresh() hands a 2xx body on (none comes here); with "" keys the token is root[""][""][""].
        Method handle = RemoteConfigManager.class.getDeclaredMethod("handleBody", String.class);
        handle.setAccessible(true);
        // The same body is handled twice, but the totals below (3, 1 and 1) are what a single
        // start produces, so the second answer starts nothing more.
        handle.invoke(RemoteConfigManager.getInstance(), "{\"\":{\"\":{\"\":\"abcdef123456\"}}}");
        handle.invoke(RemoteConfigManager.getInstance(), "{\"\":{\"\":{\"\":\"abcdef123456\"}}}");
        assertEquals(3, logs("Adjust", "global callback parameter saved for launch"));
        assertEquals(1, logs("Adjust", "third party sharing saved for launch"));
        assertEquals(1, logs("Adjust", "Unknown environment ''"));
        // This blocks until background work has stored 100 under that prefs key.
        TestSupport.idleUntil(() -> SecurePrefs.getInt("android5.0.1", -1) == 100); // SDK version, once per app version
    }

    @Test
    public void adjustEventsByLogicalKeyWithTheServerTokens_andPurchaseRevenueByKey() {
        debugBuild();
        Map<String, String> tokens = new HashMap<>();
        tokens.put("level_up", "tok123");
        tokens.put("", "tokU");
        EventTracker.saveEventTokens(tokens); // as ConfigManager.setConfig with the server's tokens
        // The tokens are stored as the JSON text of the whole map, so the stored string must equal
        // the map's own JSON form.
        assertEquals(new JSONObject(tokens).toString(), SecurePrefs.getString("", ""));
        assertTrue(EventTracker.trackRevenueEvent("level_up", 1.5, "USD", "GPA.1"));
        // The debug line joins key, token, revenue, currency and order id with no separator,
        // giving "level_up"+"tok123"+"1.5"+"USD"+"GPA.1".
        assertEquals(1, logs("", "level_uptok1231.5USDGPA.1"));
        // "other" has no saved token, so the call returns false.
        assertFalse(EventTracker.trackRevenueEvent("other", 1.5, "USD", null));
        EventTracker.trackRawEvent("raw42", 2, "EUR", null);
        // The int 2 is printed as 2.0, and the missing key and order id are printed as null.
        assertEquals(1, logs("", "nullraw422.0EURnull"));
        new UsageReporter().reportWithFlag(true, 9.5, "GPA.2"); // as BillingManager for a purchase
        assertEquals(2, logs("", "tokU9.5GPA.2")); // the purchase event and the >=9 event
        // The four refusals are level_up, raw42 and the two tokU events of the purchase report.
        assertEquals(4, logs("Adjust", "can't perform trackEvent"));
    }

    @Test
    public void facebookPurchaseRevenue_builtAsBillingManagerDoes_withTheSdkSetUpFromTheManifest() {
        Logger.setEnabled(true);
        TestSupport.awaitRequests();
        int atStart = queued().size(); // start-up's event, queued in this cold first session
        assertTrue(FacebookSdk.isInitialized());
        FacebookAnalytics fb = new FacebookAnalytics();
        // Amounts are in millionths, so 1990000 becomes 1.99, and only one of the three calls
        // produces that line or adds an event to the queue.
        fb.logPurchase("gems_100", "GPA.1", 1990000, "USD");
        fb.logPurchase("", "GPA.2", 1990000, "USD");
        fb.logPurchase("gems_100", "GPA.3", 0, "USD");
        assertEquals(1, logs("", "1.99USD[{\"\":1}]")); // revenue, currency, contents handed to AppEventsLogger
        assertEquals(atStart + 1, queued().size());
    }
}
