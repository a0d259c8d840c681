/*
 * Drives BillingManager end to end in Robolectric. Each test calls start(), which launches the
 * launcher activity, waits for the startup config fetch to be handled, reads the singleton through
 * reflection and plugs in the Game recorder as its backend. Tests then call the manager's public
 * methods, or reach into its BillingHelper by reflection, idle the looper, and assert on four
 * things: what Game received, the EventBatcher queue length from events(), log lines, and the
 * MockWebServer request count. BillingClient.resetForTests runs before and after every test.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.talroro.bitmovin.unity.UnityPlayerActivity;

import analytics2.EventBatcher;
import app.util.Logger;
import app.util.SecurePrefs;
import bridge.ValueChecker;
import okhttp3.mockwebserver.MockWebServer;
import testsupport.TestSupport;

/**
 * Billing's jobs as the program joins them, with the stand-in Play client. The test plays the game (its
 * ValueChecker and its calls to BillingManager's public methods) and the host (ANDROID_ID, connectivity).
 * Events that billing.Analytics logs are counted in EventBatcher's queue: the device is offline, so nothing flushes it.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /**
     * JUnit builds a new test instance per test, so these recorded lists start empty in every
     * test.
     */
    private final Game game = new Game();
    /**
     * Set only by start(); tearDown shuts it down, so each test here calls start() before it ends.
     */
    private MockWebServer server;
    private ActivityController<UnityPlayerActivity> activity;

    @Before
    public void setUp() {
        // Runs before any test code, so settings a test makes through setTestFeaturesSupported,
        // setTestPrice or queuePurchase begin from the reset state.
        BillingClient.resetForTests();
    }

    @After
    public void tearDown() throws Exception {
        BillingClient.resetForTests();
        // The client reset comes first, then the server that start() opened is closed.
        server.shutdown();
    }

    @Test
    public void firstActivityStartsBillingWhichConnectsAndPicksBillingManager2() throws Exception {
        // made by ActivityHandler on the first activity start, or by Base64BridgeInitializer if the config fails first
        BillingManager bm = start();
        // get walks the class hierarchy in field(), so private fields of BillingManager or its
        // superclasses can be read.
        assertTrue(((BillingClient) get(bm, "billingClient")).isReady());
        assertTrue(get(bm, "billing") instanceof BillingManager2);
    }

    @Test
    public void withoutSubscriptionSupportBillingPicksPlayBillingManager() throws Exception {
        // Must precede start(), because the implementation is already chosen by the time start()
        // returns, as the previous test shows.
        BillingClient.setTestFeaturesSupported(false);
        assertTrue(get(start(), "billing") instanceof PlayBillingManager);
    }

    @Test
    public void productCatalogueStopsAtHiddenHeaderName_answerParsedByTestReachesTheGame() throws Exception {
        Logger.setEnabled(true);
        BillingManager bm = start();
        // back in the foreground the remote config fails, so fetchProductConfig runs: Headers.add("", "") throws
        TestSupport.idleUntil(() -> logged("IllegalArgumentException: name is empty", "BillingManager.fetchProductConfig"));
        // The request count stays 0: the exception stops the GET before it reaches the server.
        assertEquals(0, server.getRequestCount());
        assertTrue(game.inAppDetails.isEmpty());
        // what the GET's answer would run: parse (every key "") and query each product set
        set(bm, "productConfig", new parser.ListResponseParser().parseResponse("{\"\":{\"\":[{\"\":{\"\":\"gold\"}}]}}"));
        // invoke looks only at bm's own runtime class and takes no arguments, so
        // applyProductConfig must be a no-arg method declared there.
        invoke(bm, "applyProductConfig");
        TestSupport.idle();
        assertEquals(Arrays.asList("[{\"\":\"\"}]", "[{\"\":\"\"}]"), game.inAppDetails);
    }

    @Test
    public void productListReachesTheGame() throws Exception {
        BillingManager bm = start();
        // The amount is in micros: 1,990,000 / 1,000,000 = 1.99, matching the formatted "$1.99".
        BillingClient.setTestPrice("gold", 1_990_000, "$1.99", "USD");
        bm.queryProductDetails("", ids("gold"));
        TestSupport.idle();
        // every key is "": each product's object keeps its last entry, the currency
        assertEquals(Collections.singletonList("[{\"\":\"USD\"}]"), game.inAppDetails);
    }

    @Test
    public void buyStopsAtUserIdGate_orderAnswerBuiltByTestLaunchesFlowThatEndsUserCanceledUnpaid() throws Exception {
        BillingManager bm = start();
        bm.queryProductDetails("", ids("gold"));
        TestSupport.idle();
        int before = events();
        // The public entry takes the player as a string; it adds no event here, so the queue
        // length stays at before.
        bm.launchPurchaseFlow(activity.get(), "gold", "acc", "player", "gold", null);
        assertEquals(before, events());
        // what the order's answer runs (BillingManager's onError): the flow with the server's order id
        BillingHelper billing = billing(bm);
        // BillingHelper's own entry takes the numeric order id, 42, the same number that paid(42)
        // writes into the purchase.
        assertTrue(billing.launchPurchaseFlow(activity.get(), "gold", "acc", 42, "gold", null));
        assertEquals("gold", billing.pendingSku);
        // Launching the flow logs two events at once; the result delivered on the next idle adds
        // the third.
        assertEquals(before + 2, events());
        TestSupport.idle();
        assertEquals(before + 3, events());
        assertNull(billing.pendingSku);
        assertTrue(billing.handledAccounts.isEmpty());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void paidPurchaseQueuedByTestInFlowBuiltByTestIsReportedAsRevenue_nothingPosted() throws Exception {
        BillingManager bm = start();
        BillingClient.setTestPrice("gold", 1_990_000, "$1.99", "USD");
        bm.queryProductDetails("", ids("gold"));
        TestSupport.idle();
        BillingHelper billing = billing(bm);
        // Queued before the launch, so the answer to this flow carries the paid purchase.
        BillingClient.queuePurchase(paid(42));
        billing.launchPurchaseFlow(activity.get(), "gold", "acc", 42, "gold", null);
        // Counted after the launch, so only the events from handling the purchase are measured.
        int before = events();
        TestSupport.idle();
        // the purchase JSON has no "" key, so BillingManager finds no order id to verify
        assertEquals(Boolean.TRUE, billing.handledAccounts.get(42L));
        // revenue event, FacebookAnalytics.logPurchase's and FirebaseEventLogger.logConditionalEvent's events
        assertTrue(events() - before >= 3);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void restoreRunsWhenTheOnePrefsSlotHoldsOne_purchaseFromFlowBuiltByTestHandledAgain() throws Exception {
        Logger.setEnabled(true);
        BillingManager bm = start();
        bm.queryProductDetails("", ids("gold"));
        TestSupport.idle();
        BillingClient.queuePurchase(paid(42));
        billing(bm).launchPurchaseFlow(activity.get(), "gold", "acc", 42, "gold", null);
        TestSupport.idle();
        // BillingHelper logs each purchase it handles
        String handled = "Purchase{" + paid(42).getOriginalJson() + "}sig";
        assertEquals(1, count(handled));
        // Writes the restore flag into the prefs slot that the next details answer reads.
        SecurePrefs.putInt("", 1);
        // the next details answer reads the flag, reconnects and handles what Play owns as restored
        bm.queryProductDetails("", ids("gold"));
        TestSupport.idle();
        // The same purchase is handled and logged a second time, now as restored.
        assertEquals(2, count(handled));
    }

    @Test
    public void serverPurchaseRecordsFromTheGameGoBackToTheGame() throws Exception {
        BillingManager bm = start();
        // every key is "": a record is its state
        JSONObject records = new JSONObject("{\"\":[{\"\":1},{\"\":4}]}");
        int before = events();
        // The same records go through both entries; the expected lists show that the in-app list
        // keeps only state 1 while the subscription list keeps both.
        bm.onPurchasedJson(records);
        bm.onRestoredJson(records);
        assertEquals(Collections.singletonList("[{\"\":\"1\"}]"), game.inAppPurchases);
        assertEquals(Collections.singletonList("[{\"\":\"1\"},{\"\":\"4\"}]"), game.subsPurchases);
        assertEquals(before + 3, events());
    }

    @Test
    public void paidTimeReportReportsAGameRecordOnce_nothingPosted() throws Exception {
        BillingManager bm = start();
        bm.onPurchasedJson(new JSONObject("{\"\":[{\"\":1}]}"));
        int before = events();
        // one userIdKey event for the record paid at time 1, which is then consumed
        bm.reportPurchaseTime("1");
        // The second report for time 1 adds nothing, since the record was consumed by the first.
        bm.reportPurchaseTime("1");
        TestSupport.idle();
        assertEquals(before + 1, events());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void userIdAndAddressGateReadsOneHiddenPrefsSlotSoItNeverOpens() throws Exception {
        BillingManager bm = start();
        bm.queryProductDetails("", ids("gold"));
        TestSupport.idle();
        int before = events();
        // a user id in the slot leaves the address "", an address leaves the user id -1
        SecurePrefs.putLong("", 7);
        bm.launchPurchaseFlow(activity.get(), "gold", "acc", "player", "gold", null);
        SecurePrefs.putString("", "address");
        bm.launchPurchaseFlow(activity.get(), "gold", "acc", "player", "gold", null);
        TestSupport.idle();
        // Neither attempt logs an event or posts a request.
        assertEquals(before, events());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void handlePurchasesErrorBranchReportsOnlyALaunchedFlowAndClearsPending() throws Exception {
        BillingManager bm = start();
        bm.queryProductDetails("", ids("gold"));
        TestSupport.idle();
        BillingHelper billing = billing(bm);
        int before = events();
        // An OK result with a null list, and no flow launched, adds no event.
        billing.onQueryPurchases(result(BillingClient.BillingResponseCode.OK), null);
        assertEquals(before, events());
        billing.launchPurchaseFlow(activity.get(), "gold", "acc", 42, "gold", null);
        // Counting from before the launch: the launch adds 2 events, and this error result adds 1.
        billing.onQueryPurchases(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        assertEquals(before + 3, events());
        assertNull(billing.pendingSku);
        // The error branch also turns loggingEnabled off.
        assertFalse(billing.loggingEnabled);
        TestSupport.idle();
        // Idling afterwards adds no late event.
        assertEquals(before + 3, events());
    }

    @Test
    public void restoredPurchasesAreNotReportedAsRevenue_restoreHandlerCalledAsReconnectDoes() throws Exception {
        BillingManager bm = start();
        bm.queryProductDetails("", ids("gold"));
        TestSupport.idle();
        // The cast holds only because the default client supports subscriptions, so
        // BillingManager2 was chosen.
        BillingManager2 billing = (BillingManager2) billing(bm);
        int before = events();
        // A direct handlePurchases call marks account 7 handled but logs nothing, as a restore
        // does.
        billing.handlePurchases(Collections.singletonList(paid(7)));
        assertEquals(Boolean.TRUE, billing.handledAccounts.get(7L));
        assertEquals(before, events());
        // The same path through onQueryPurchases with OK reports the purchase: exactly one event.
        billing.onQueryPurchases(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(paid(8)));
        assertEquals(before + 1, events());
    }

    /** Starts the app from its manifest and its launcher activity, then sends it to the background and back. */
    private BillingManager start() throws Exception {
        server = TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Both host values are written before setup(), so they are in place when the activity's
        // startup runs.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        TestSupport.awaitRequests(); // the start fetch of the remote config: wait until its failure is handled
        // instance is static: get receives the Class and reads with a null receiver.
        BillingManager bm = (BillingManager) get(BillingManager.class, "instance");
        // The backend is set after startup, so Game records only what happens after start()
        // returns.
        bm.setBackend(game);
        return bm;
    }

    /** A purchase as Play writes it for a flow launched with account "acc" and order id {@code orderId}. */
    private static Purchase paid(long orderId) throws Exception {
        return new Purchase("{\"orderId\":\"GPA." + orderId + "\",\"productId\":\"gold\",\"purchaseState\":0,"
                + "\"obfuscatedAccountId\":\"acc\",\"obfuscatedProfileId\":\"{\\\"\\\":" + orderId + "}\"}", "sig");
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * A HashSet, so repeated ids collapse into one entry.
     */
    private static Set<String> ids(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    private static BillingHelper billing(BillingManager bm) throws Exception {
        return (BillingHelper) get(bm, "billing");
    }

    private static int events() throws Exception {
        // Reads the private pendingEvents list; its size counts events only because nothing is
        // flushed while the device is offline.
        return ((List<?>) get(EventBatcher.getInstance(), "pendingEvents")).size();
    }

    private static boolean logged(String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Every part must appear in the same message; items with a null message are skipped.
            if (item.msg != null && Arrays.stream(parts).allMatch(item.msg::contains)) {
                return true;
            }
        }
        return false;
    }

    private static long count(String part) {
        // Counts by prefix, unlike logged(), which matches anywhere in the message.
        return ShadowLog.getLogs().stream().filter(item -> item.msg != null && item.msg.startsWith(part)).count();
    }

    private static Field field(Object target, String name) throws Exception {
        // Starts at the Class itself when given one (static fields), otherwise at the object's
        // class, and climbs superclasses until the field is found.
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // At the top of the hierarchy the last NoSuchFieldException is rethrown.
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    private static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target instanceof Class ? null : target);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // Used with instances only; the receiver passed to set is the target itself.
        field(target, name).set(target, value);
    }

    private static void invoke(Object target, String name) throws Exception {
        java.lang.reflect.Method m = target.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(target);
    }

    /** The game's side of the bridge: what billing sends it. */
    private static class Game implements ValueChecker {
        final List<String> inAppDetails = new ArrayList<>();
        final List<String> subsDetails = new ArrayList<>();
        final List<String> inAppPurchases = new ArrayList<>();
        final List<String> subsPurchases = new ArrayList<>();

        public void sendInAppDetails(String json) {
            inAppDetails.add(json);
        }

        public void sendSubsDetails(String json) {
            subsDetails.add(json);
        }

        public void sendInAppPurchases(String json) {
            inAppPurchases.add(json);
        }

        public void sendSubsPurchases(String json) {
            subsPurchases.add(json);
        }
    }
}
