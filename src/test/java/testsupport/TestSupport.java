package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import app.util.TaskExecutor;

import okhttp3.mockwebserver.MockWebServer;

/** What several tests need: the app's server on this machine, and waiting for the app's threads. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The app's server, on the port of the server address setting (manifest meta-data app.server.base). */
    public static MockWebServer startServer() throws IOException {
        MockWebServer server = new MockWebServer();
        URI base = URI.create(System.getProperty("server.base", "http://127.0.0.1:18080/"));
        server.start(InetAddress.getByName(base.getHost()), base.getPort());
        return server;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app's requests in flight (on TaskExecutor) are done, with what they post to the main looper. */
    public static void awaitRequests() {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) TaskExecutor.getInstance().getExecutor();
        idleUntil(() -> requests.getActiveCount() == 0);
        idle();
    }

    /** Runs the main looper, giving the app's background threads time, until the condition holds (at most 5 s). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not reached in 5 s", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
