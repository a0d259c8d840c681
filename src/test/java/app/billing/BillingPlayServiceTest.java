/*
 * Uses the PlayService shadow to put the Play service's side of BillingClient under test control.
 * startConnection only records the listener, isReady returns a static flag, and launchBillingFlow
 * records its params and answers OK. Tests fire the connection callbacks themselves, advance the
 * main looper by exact durations, and read BillingManager's private fields through reflection. The
 * shadow's state is static and outlives each test, so setUp clears it before every test.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.talroro.bitmovin.unity.UnityPlayerActivity;

import bridge.ValueChecker;
import testsupport.TestSupport;

/** Billing's rules that need the Play service's part played by the test: disconnects, readiness, offers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BillingPlayServiceTest.PlayService.class)
public class BillingPlayServiceTest {

    /**
     * One shared OK result, used both for the callbacks the test fires and for the shadow's
     * launchBillingFlow answer.
     */
    private static final BillingResult OK = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.OK).build();
    private Activity activity;

    @Before
    public void setUp() {
        // Static lists and the flag survive between tests, so they are reset here.
        PlayService.connections.clear();
        PlayService.flows.clear();
        PlayService.ready = false;
    }

    @Test
    public void connectionRetriesUpToFiveTimesFiveSecondsApart() throws Exception {
        start();
        List<BillingClientStateListener> connections = PlayService.connections;
        assertEquals(1, connections.size());
        for (int retry = 1; retry <= 5; retry++) {
            // The listener at index retry-1 belongs to the latest connection attempt;
            // disconnecting it schedules the next one.
            connections.get(retry - 1).onBillingServiceDisconnected();
            // At 4999 ms no new connection exists; 1 ms more reaches 5000 ms and adds one, so
            // retry n leaves n+1 listeners.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
            assertEquals(retry, connections.size());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(retry + 1, connections.size());
        }
        // The sixth disconnect follows five retries, and even after 30 s no seventh connection is
        // made.
        connections.get(5).onBillingServiceDisconnected();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(6, connections.size());
        // a connection that succeeds starts the count again
        connections.get(5).onBillingSetupFinished(OK);
        connections.get(5).onBillingServiceDisconnected();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(7, connections.size());
    }

    @Test
    public void billingIsReadyOnlyConnectedWithInAppAndSubsDetailsAnswered() throws Exception {
        BillingManager bm = start();
        List<String> subsDetails = new ArrayList<>();
        bm.setBackend(new ValueChecker() {
            public void sendInAppDetails(String json) {
            }

            public void sendSubsDetails(String json) {
                subsDetails.add(json);
            }

            public void sendInAppPurchases(String json) {
            }

            public void sendSubsPurchases(String json) {
            }
        });
        assertFalse(bm.isBillingReady());
        // Connected and ready, but no details have been answered yet, so billing is still not
        // ready.
        connect();
        assertFalse(bm.isBillingReady());
        bm.queryProductDetails("", new HashSet<>(Collections.singletonList("gold")));
        TestSupport.idle();
        // the product type is "", so every answer is in-app
        assertFalse(bm.isBillingReady());
        // the answer for subscriptions, which needs a non-empty subscription type
        ((ProductIdsListener) get(bm, "productQueryListener")).onResult(OK, false, new String[]{"gold"});
        TestSupport.idle();
        assertEquals(1, subsDetails.size());
        assertTrue(bm.isBillingReady());
        // isBillingReady reads the client's isReady on every call, so dropping the flag turns
        // readiness off at once.
        PlayService.ready = false;
        assertFalse(bm.isBillingReady());
    }

    @Test
    public void offerChoiceMatchingOfferThenBasePlanThenFirstOffer() throws Exception {
        BillingManager bm = start();
        connect();
        BillingHelper billing = (BillingHelper) get(bm, "billing");
        // The details are built reflectively with three offers: a yearly base plan, a monthly
        // offer "intro", and a monthly base plan.
        billing.productDetailsMap.put("gold", make(ProductDetails.class, "gold", "", null, Arrays.asList(
                offer("yearly", null, "year"), offer("monthly", "intro", "intro"), offer("monthly", null, "month"))));
        // Each case is basePlan, offerId and expected token: an exact match gives "intro"; a null
        // or unknown offer id falls back to the monthly base plan; an unknown plan falls back to
        // the first offer, "year".
        String[][] cases = {{"monthly", "intro", "intro"}, {"monthly", null, "month"}, {"monthly", "gone", "month"},
                {"weekly", null, "year"}};
        for (String[] c : cases) {
            assertTrue(billing.launchPurchaseFlow(activity, "gold", "acc", 42, c[0], c[1]));
            // Reads the offer token from the first product params of the most recently recorded
            // flow.
            Object params = ((List<?>) get(PlayService.flows.get(PlayService.flows.size() - 1), "productDetailsParamsList")).get(0);
            assertEquals(c[0] + "/" + c[1], c[2], get(params, "offerToken"));
        }
    }

    private BillingManager start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        TestSupport.idle();
        return (BillingManager) get(BillingManager.class, "instance");
    }

    /**
     * Completes only the first connection, the one start() opened.
     */
    private static void connect() {
        PlayService.ready = true;
        PlayService.connections.get(0).onBillingSetupFinished(OK);
    }

    private static ProductDetails.SubscriptionOfferDetails offer(String basePlan, String offerId, String token) throws Exception {
        // Each offer gets a single pricing phase with amount 0.
        return make(ProductDetails.SubscriptionOfferDetails.class, basePlan, offerId, token, make(ProductDetails.PricingPhases.class,
                Collections.singletonList(make(ProductDetails.PricingPhase.class, 0L, "", ""))));
    }

    private static <T> T make(Class<T> type, Object... args) throws Exception {
        // Takes the first declared constructor, so args must match its parameters in order and
        // type.
        Constructor<?> constructor = type.getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        return type.cast(constructor.newInstance(args));
    }

    private static Object get(Object target, String name) throws Exception {
        // Unlike BillingManagerTest's helper, this looks only at the runtime class itself, not
        // superclasses.
        Field f = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target instanceof Class ? null : target);
    }

    /** The Play service: it answers the connection only when the test does, and records the flows it is asked for. */
    @Implements(value = BillingClient.class, isInAndroidSdk = false)
    public static class PlayService {
        /**
         * Every listener passed to startConnection, in call order: index i is the i-th connection
         * attempt.
         */
        static final List<BillingClientStateListener> connections = new ArrayList<>();
        static final List<BillingFlowParams> flows = new ArrayList<>();
        static boolean ready;

        @Implementation
        protected boolean isReady() {
            return ready;
        }

        @Implementation
        protected void startConnection(BillingClientStateListener listener) {
            connections.add(listener);
        }

        @Implementation
        protected BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            flows.add(params);
            // Returns OK without showing any UI, so launchPurchaseFlow reports success.
            return OK;
        }
    }
}
