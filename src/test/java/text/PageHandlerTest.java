/*
 * Checks that each page-handler callback becomes a UnityPlayer message addressed to the game
 * object given to setIdentity, but only once an activity has installed its callback. Before that,
 * the SessionManager listener is a StubStringMatcher that drops messages, and an empty identity
 * sends nothing. Reflection invokes every declared TextSettings method with a single string, and
 * the test expects one message per method in the same order.
 */
package text;

import static org.junit.Assert.*;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talroro.bitmovin.unity.UnityPlayerActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.session.SessionManager;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PageHandlerTest {

    @Test
    public void eachPageHandlerCallbackReachesTheGameObjectTheGameRegistered_onceAnActivityInstalledItsCallback()
            throws Exception {
        // Starting the test application first ensures its onCreate has run before the listener is
        // replaced.
        RuntimeEnvironment.getApplication();
        // As in a new process (SessionManager is a static final singleton here): the listener of a new SessionManager.
        Constructor<SessionManager> create = SessionManager.class.getDeclaredConstructor();
        create.setAccessible(true);
        Field listener = SessionManager.class.getDeclaredField("listener");
        listener.setAccessible(true);
        // Only the listener field is copied; every other field of the singleton keeps its value.
        listener.set(SessionManager.getInstance(), listener.get(create.newInstance()));
        UnityPlayer.sentMessages.clear();
        SessionManager.getInstance().setIdentity("GameObject", "path"); // the game's call
        TextSettings page = SessionManager.getInstance().getPageHandler();
        assertTrue(SessionManager.getInstance().getListener() instanceof StubStringMatcher);
        page.onReady("before any activity"); // the stub drops it
        assertTrue(UnityPlayer.sentMessages.isEmpty());

        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        TestSupport.idle();
        UnityPlayer.sentMessages.clear();
        // Java leaves getDeclaredMethods order unspecified. The check below matches the i-th
        // message to the i-th method of this same array, so the order only has to hold within this
        // call.
        Method[] callbacks = TextSettings.class.getDeclaredMethods();
        for (Method callback : callbacks) {
            callback.invoke(page, "message of " + callback.getName());
        }
        // Each of the sixteen methods is invoked with one String, so adding a method to
        // TextSettings changes this count.
        assertEquals(16, callbacks.length);
        for (int i = 0; i < callbacks.length; i++) {
            String name = callbacks[i].getName();
            // For example, onRewarded sends {"GameObject", "onRewarded", "message of onRewarded"}:
            // the method name becomes the Unity method and the argument becomes the message.
            assertArrayEquals(new String[] {"GameObject", name, "message of " + name}, UnityPlayer.sentMessages.get(i));
        }

        UnityPlayer.sentMessages.clear();
        SessionManager.getInstance().setIdentity("", ""); // no game object: nothing is sent
        page.onRewarded("unheard");
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }
}
