/*
 * Robolectric tests of the HTTP layer and two helpers it uses. Each test drives the
 * HttpRequestManager, NetworkMonitor or TaskExecutor singleton and asserts on what reaches a
 * recording callback or listener. Every callback outcome goes into one failures list, in order,
 * and each test waits on that list's size through TestSupport.idleUntil before asserting, so each
 * request call has to be followed by such a wait. The retry test sets the remote limit by calling
 * RemoteConfigManager's private handleBody through reflection, since no config answer can arrive
 * over HTTP here.
 */
package app.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.Phaser;
import java.util.concurrent.TimeUnit;

import app.remote.config.RemoteConfigManager;
import app.util.TaskExecutor;
import connectivity.NetworkMonitor;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.mockwebserver.MockWebServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestManagerTest {

    /**
     * Both callback methods write here, so the size counts outcomes of either kind and the tests
     * poll it; JUnit builds a new test instance for each test method, so the list starts empty in
     * each test.
     */
    private final List<String> failures = new ArrayList<>();

    // Records each onFailure as "METHOD url code message mainThread".
    private final RequestCallback callback = new RequestCallback() {
        @Override
        public void onFailure(Request request, int statusCode, String message) {
            failures.add(request.method() + " " + request.url() + " " + statusCode + " " + message + " "
                    + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Override
        public void onSuccess(String body) {
            // A success lands in the same list as a bare body, so an unexpected success would also
            // raise the count the tests wait for.
            failures.add(body);
        }
    };

    // The remote retry limit comes from the config answer; HTTP brings none here, so the answer goes to the
    // handler refresh() hands a 2xx body to. With "" keys, {"":{"":{"":n}}} holds retries.count = n.
    private static void remoteRetryLimit(int limit) throws Exception {
        // getDeclaredMethod with setAccessible reaches the private method, and the call goes to
        // the singleton, so the new limit stays in force for later calls in the same test.
        Method handle = RemoteConfigManager.class.getDeclaredMethod("handleBody", String.class);
        handle.setAccessible(true);
        handle.invoke(RemoteConfigManager.getInstance(), "{\"\":{\"\":{\"\":" + limit + "}}}");
    }

    @Test
    public void getAndPostToTheConfiguredBase_refusedByHeaderInterceptorsHiddenNames_onFailureOnMainThread()
            throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id"); // the host's
        // The default applies unless the server.base system property is set, and both URL
        // assertions below build on this value.
        String base = System.getProperty("server.base", "http://127.0.0.1:18080/");
        try (MockWebServer server = TestSupport.startServer()) {
            HttpRequestManager.getInstance().requestGet(new Headers.Builder().build(), callback);
            TestSupport.idleUntil(() -> failures.size() == 1);
            HttpRequestManager.getInstance().postBody("{}", "events", callback);
            TestSupport.idleUntil(() -> failures.size() == 2);
            // No request reached the mock server, so both calls failed before leaving the client.
            assertEquals(0, server.getRequestCount());
        }
        // After the method and URL come status -1, the exception text as the message, and true for
        // delivery on the main thread.
        String refused = " -1 java.lang.IllegalArgumentException: name is empty true";
        assertEquals("GET " + base + refused, failures.get(0));
        assertEquals("POST " + base + "events" + refused, failures.get(1));
    }

    @Test
    public void failedRequestIsSentAgainUpToTheRemoteRetryLimit_failuresCountedInARowPerPath() throws Exception {
        RuntimeEnvironment.getApplication();
        HttpRequestManager http = HttpRequestManager.getInstance();
        http.postBody("{}", "orders", callback);
        TestSupport.idleUntil(() -> failures.size() == 1);
        remoteRetryLimit(3);
        assertFalse(http.hasReachedRetryLimit("orders")); // without a remote limit: one try
        http.postBody("{}", "orders", callback);
        TestSupport.idleUntil(() -> failures.size() == 2);
        // With a limit of 3, the second call's failures for "orders" bring its count up to the
        // limit.
        assertTrue(http.hasReachedRetryLimit("orders"));
        remoteRetryLimit(4);
        assertFalse(http.hasReachedRetryLimit("orders")); // 1 + 2 tries: 3 failures in a row, one onFailure per call
        // Despite the retries inside each call, each postBody added exactly one entry to the list.
        assertEquals(2, failures.size());
    }

    @Test
    public void connectivityReceiverWaitsForTheHiddenAction_connectivityBroadcastsTellNoListener() {
        Application app = RuntimeEnvironment.getApplication();
        List<Boolean> told = new ArrayList<>();
        NetworkMonitor.getInstance().addListener(told::add);
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(""))); // registered at start; its action is ""
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle();
        // The standard connectivity broadcast does not match the receiver's action, so the
        // listener is never told anything.
        assertTrue(told.isEmpty());
    }

    @Test
    public void taskExecutorRunsEachTaskAtOnceOnItsOwnThread() throws Exception {
        Phaser meet = new Phaser(2); // each task waits for the other
        Future<?> first = TaskExecutor.getInstance().getExecutor().submit(meet::arriveAndAwaitAdvance);
        // If the executor ran tasks one at a time, the first task would wait at the phaser
        // forever; the 5-second timeout turns that case into a TimeoutException instead of a hung
        // test.
        TaskExecutor.getInstance().getExecutor().submit(meet::arriveAndAwaitAdvance).get(5, TimeUnit.SECONDS);
        first.get(5, TimeUnit.SECONDS);
    }
}
