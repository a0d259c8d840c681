/*
 * Robolectric tests of app start-up. The first test reads private fields through reflection to
 * check that starting the application installed the crash handler, the connectivity receiver and
 * the provider, and registered the listener lists in a set order. The second test calls
 * ModuleInitializer.init directly under a faked process list. The field helper reads any declared
 * field, and classesIn turns a list into the outer class names of its items, so anonymous
 * listeners compare by the class that made them. The second test swaps the JVM-wide default
 * exception handler and restores it in finally, so later tests see the original.
 */
package app.session;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.crash.CrashHandler;
import app.init.ConfigPoller;
import app.remote.config.RemoteConfigManager;
import app.util.DeviceUtils;
import app.util.Logger;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ModuleInitializerTest {

    /**
     * Reads a field declared on owner itself, not one inherited from a superclass, so callers must
     * name the declaring class; a null target reads a static field.
     */
    private static Object field(Object target, Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    // Classes of the items (an anonymous class counts as its outer one).
    private static List<String> classesIn(Object list) {
        List<String> names = new ArrayList<>();
        // The regex drops everything from the first $, so "a.B$1" and "a.B$Inner" both become
        // "a.B".
        for (Object item : (List<?>) list) names.add(item.getClass().getName().replaceAll("\\$.*", ""));
        return names;
    }

    @Test
    public void appStartRunsEachInitializerInListOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(""))); // services: connectivity (hidden action "")
        // A non-null static instance shows the provider was created during start.
        assertTrue(field(null, app.model.ProviderHub.class, "instance") != null); // provider
        // analytics, activity tracking, then the config poller: listeners of the config fetch in that order
        List<?> fetchListeners = (List<?>) field(RemoteConfigManager.getInstance(), RemoteConfigManager.class, "listeners");
        assertEquals(asList("analytics2.AnalyticsInitializer", "app.activities.AppMonitor", "app.init.ConfigPoller"),
                classesIn(fetchListeners));
        // The private list is read in the order the callbacks were registered.
        assertEquals(asList("app.activities.LifecycleTracker", "app.session2.SessionTracker"),
                classesIn(field(app, Application.class, "mActivityLifecycleCallbacks")));
        // Index 2 is the ConfigPoller, by the order asserted just above.
        ConfigPoller poller = (ConfigPoller) fetchListeners.get(2);
        assertEquals(asList("app.init.EventRouterInitializer", "app.init.Base64BridgeInitializer"),
                classesIn(field(poller, ConfigPoller.class, "listeners")));
        List<Boolean> completed = new ArrayList<>();
        poller.addListener(() -> completed.add(true));
        TestSupport.idleUntil(() -> completed.size() == 1); // the first fetch (refused: hidden header names) completes
        // debug: the Logger writes only in a debuggable build
        Logger.debug("start-test", "logged");
        // Log lines for the tag appear exactly when the build is debuggable, so the assertion
        // holds in both build types.
        assertEquals(DeviceUtils.isDebuggable(), !ShadowLog.getLogsForTag("start-test").isEmpty());
    }

    @Test
    public void startOutsideTheMainProcessDoesNothing_inTheMainProcessTheCrashHandlerPassesCrashesOn() {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = (thread, e) -> passedOn.add(e);
        try {
            Thread.setDefaultUncaughtExceptionHandler(before);
            ActivityManager.RunningAppProcessInfo process =
                    new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":remote", Process.myPid(), null);
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(asList(process));
            new ModuleInitializer().init(app);
            // The handler is unchanged, so init installed nothing.
            assertSame(before, Thread.getDefaultUncaughtExceptionHandler());

            // Renaming this same object changes the process the shadow lists; the test relies on
            // the shadow holding this instance.
            process.processName = app.getPackageName();
            new ModuleInitializer().init(app);
            RuntimeException crash = new RuntimeException("crash");
            // The installed handler is called directly and must pass the exception on to the
            // handler that was the default before init.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(asList(crash), passedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
