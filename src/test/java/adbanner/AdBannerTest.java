/*
 * Robolectric test that launches UnityPlayerActivity, takes the UnityPlayer view and the overlay
 * from the content view, has the game add the same item twice, and counts the touches that reach
 * the item's OverlayItemView and the game view over three taps: in the foreground, in the
 * background and back in the foreground.
 */
package adbanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.applovin.impl.mediation.v.TouchForwardingLayout;
import com.applovin.impl.mediation.v.SinglePointerLayout;
import com.applovin.impl.mediation.v.OverlayItemView;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.talroro.bitmovin.unity.UnityPlayerActivity;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    private final int[] touches = new int[2]; // item view, game view

    // A finger down on the overlay. (The items never report a touch consumed, so the overlay keeps no
    // touch target for them: of each gesture they get the down only.)
    private static void tap(ViewGroup overlay) {
        overlay.dispatchTouchEvent(MotionEvent.obtain(1, 1, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void gameItemsJoinTheOverlayOverTheGameView_theirTouchesBlockedWhileInBackground() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        TouchForwardingLayout overlay = (TouchForwardingLayout) content.getChildAt(1); // AdBanner.bindActivity at resume (SessionManager.onLaunch)
        AdBanner.logEvent(7, "item", "{}"); // the game's calls
        // The repeated call must not add a second item: the overlay still has one child below.
        AdBanner.logEvent(7, "item", "{}");
        TestSupport.idle();
        assertEquals(1, overlay.getChildCount());
        SinglePointerLayout item = (SinglePointerLayout) overlay.getChildAt(0);
        assertTrue(item.getChildAt(0) instanceof OverlayItemView);
        // The item's listener returns false, so the touch is counted but not consumed; the game
        // view's listener returns true.
        item.getChildAt(0).setOnTouchListener((v, e) -> ++touches[0] < 0);
        ((UnityPlayer) content.getChildAt(0)).setOnTouchListener((v, e) -> ++touches[1] > 0);
        tap(overlay);
        // In the background the items are blocked, so the second tap reaches only the game view.
        controller.pause().stop(); // background: AdBanner.refresh
        TestSupport.idle();
        tap(overlay);
        controller.restart().start().resume(); // foreground: AdBanner.clear
        TestSupport.idle();
        tap(overlay);
        // Three taps: the item counts the first and third (2), since the second came while it was
        // blocked; the game view, reached through the overlay's target forwarding, counts all
        // three (3).
        assertEquals(2, touches[0]);
        assertEquals(3, touches[1]);
    }
}
