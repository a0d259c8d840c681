/*
 * Robolectric tests that the application starts as declared in its manifest and that both player
 * activities put a UnityPlayer as the first child of their content view. Each test builds the
 * activity with setup(), drains the main looper so posted work runs, and then inspects
 * android.R.id.content.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import androidx.lifecycle.Lifecycle;

import org.talroro.bitmovin.application.BitmovinApplication;
import org.talroro.bitmovin.legacy.LegacyUnityPlayerActivity;
import org.talroro.bitmovin.unity.UnityPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void appStartsFromItsManifestAndRunsTheLauncherActivity() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BitmovinApplication);
        // The launch intent is resolved from the manifest, so the next assertion checks which
        // activity is declared as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(UnityPlayerActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<UnityPlayerActivity> controller =
                Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        // Work posted to the main looper during creation runs only when the looper idles, so the
        // view check comes after this.
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // Taking the activity through the rest of its lifecycle checks that teardown completes
        // without throwing.
        controller.pause().stop().destroy();
    }

    @Test
    public void legacyActivityHostsThePlayerToo() {
        ActivityController<LegacyUnityPlayerActivity> controller =
                Robolectric.buildActivity(LegacyUnityPlayerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
    }
}
