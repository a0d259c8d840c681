/*
 * Drives UnityPlayerActivity through Robolectric and reads counters and flags on its UnityPlayer
 * to confirm that input, focus, configuration, memory, intent and lifecycle calls reach the
 * player. It also confirms that setup registers the activity and a SessionCallback in
 * SessionManager. Unloading the player must move the task to back, and quitting must kill the
 * process. The second test creates both activity types with FLAG_ACTIVITY_BROUGHT_TO_FRONT and
 * expects each to finish without adding a player unless it is the task root.
 */
package org.talroro.bitmovin.unity;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.talroro.bitmovin.legacy.LegacyUnityPlayerActivity;

import app.callback.SessionCallback;
import app.session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class GameActivitiesTest {

    /**
     * The second test counts this view's children to tell whether a player was added.
     */
    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void activitiesForwardInputLifecycleAndMemoryToThePlayer_andInstallTheGamesCallback() {
        // setup() runs create, start, postCreate, resume and visible, so the callback registration
        // and player start are complete before the asserts.
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        UnityPlayer player = activity.unityPlayer;
        assertSame(activity, SessionManager.getInstance().getActivity());
        assertTrue(SessionManager.getInstance().getListener() instanceof SessionCallback);
        // Four input calls are made here: the multiple-action key, the key-up, the touch and the
        // generic motion. Each counts once, giving the expected 4.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A));
        activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        activity.onTouchEvent(touch);
        activity.onGenericMotionEvent(touch);
        assertEquals(4, player.injectedEventCount);
        activity.onWindowFocusChanged(true);
        assertTrue(player.windowFocused);
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned); // declared in configChanges: handed to the player
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, player.lastConfiguration.orientation);
        activity.onLowMemory();
        // Three memory calls are made, but the assert below expects only two of them to be counted
        // by the player.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(2, player.lowMemoryCount);
        Intent next = new Intent(Intent.ACTION_VIEW);
        // The intent is delivered before the pause, and both must reach the player.
        controller.newIntent(next).pause();
        assertSame(next, player.lastIntent);
        assertTrue(player.paused);
        controller.resume();
        assertFalse(player.paused);
        // The test expects unloading to move the task to back rather than finish the activity.
        activity.onUnityPlayerUnloaded();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        controller.pause().stop().destroy();
        assertTrue(player.destroyed);
        // ShadowProcess records the kill of this process instead of carrying it out.
        activity.onUnityPlayerQuitted();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        ActivityController<LegacyUnityPlayerActivity> legacy =
                Robolectric.buildActivity(LegacyUnityPlayerActivity.class).setup();
        // The legacy player is read as the first child of the content view.
        player = (UnityPlayer) content(legacy.get()).getChildAt(0);
        assertTrue(player.started); // the legacy activity also starts and stops its player
        legacy.pause().stop();
        assertFalse(player.started);
    }

    @Test
    public void activityBroughtToFrontOverItsTaskFinishesWithoutAPlayer_theTaskRootStays() {
        // This makes four runs, one per activity type in each task-root state. setIsTaskRoot must
        // come before create(), because the check happens during creation. With root=false the
        // activity is finishing with 0 children; with root=true it is not finishing and holds 1
        // child, the player.
        for (Class<? extends Activity> type : asList(UnityPlayerActivity.class, LegacyUnityPlayerActivity.class)) {
            for (boolean root : new boolean[] {false, true}) {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type,
                        new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
                shadowOf(controller.get()).setIsTaskRoot(root);
                controller.create();
                assertEquals(!root, controller.get().isFinishing());
                assertEquals(root ? 1 : 0, content(controller.get()).getChildCount());
            }
        }
    }
}
