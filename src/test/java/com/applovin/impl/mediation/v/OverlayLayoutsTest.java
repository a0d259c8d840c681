/*
 * Robolectric tests of the overlay layouts on their own. SinglePointerLayout forwards a single
 * pointer, plus point, clip and bounds, to its children, offset by its own margins.
 * TouchForwardingLayout gives each touch to its children and a copy to a target view. Every event
 * comes from touch(), which fixes down time 10 and event time 20, so a changed event time shows
 * up. Listeners and overridden views append what they receive to got, and each test compares that
 * whole list at once.
 */
package com.applovin.impl.mediation.v;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The touch-forwarding layouts of the game's overlay (built by AdBannerManager), on their own. */
@RunWith(RobolectricTestRunner.class)
public class OverlayLayoutsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects what listeners and overridden views receive, in arrival order.
     */
    private final List<Object> got = new ArrayList<>();

    private static MotionEvent touch(int action, float x, float y) {
        // Down time 10, event time 20 and no meta state; the fixed event time lets the last test
        // tell a copy from the original.
        return MotionEvent.obtain(10, 20, action, x, y, 0);
    }

    // An item layout at margins (40, 10).
    private SinglePointerLayout item() {
        SinglePointerLayout layout = new SinglePointerLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 200);
        params.leftMargin = 40;
        params.topMargin = 10;
        // The layout shifts events and geometry by these margins: a touch at (100, 30) reaches the
        // child at (60, 20).
        layout.setLayoutParams(params);
        return layout;
    }

    @Test
    public void itemForwardsItsFirstPointerShiftedByItsMarginsUnlessBlockedOrNegative() {
        SinglePointerLayout layout = item();
        View child = new View(context);
        child.setOnTouchListener((v, e) -> got.add(e.getActionMasked() + "@" + e.getX() + "," + e.getY()));
        layout.addView(child);
        assertFalse(layout.dispatchTouchEvent(touch(ACTION_MOVE, 100, 30))); // no pointer tracked yet
        assertFalse(layout.dispatchTouchEvent(touch(ACTION_DOWN, 100, 30)));
        assertTrue(layout.dispatchTouchEvent(touch(ACTION_POINTER_DOWN, 100, 30))); // an extra finger
        // Neither pointer event reaches the child, since no action 5 or 6 appears in the expected
        // list.
        assertFalse(layout.dispatchTouchEvent(touch(ACTION_POINTER_UP, 100, 30)));
        layout.dispatchTouchEvent(touch(ACTION_MOVE, 30, 30)); // x -10 in the item
        layout.setBlocked(true);
        // While blocked, the move is dropped: nothing for it appears in the expected list.
        layout.dispatchTouchEvent(touch(ACTION_MOVE, 90, 30));
        layout.setBlocked(false);
        layout.dispatchTouchEvent(touch(ACTION_UP, 90, 30)); // tracking ends
        // After up, a move is not forwarded until a new down starts tracking again.
        layout.dispatchTouchEvent(touch(ACTION_MOVE, 90, 30));
        layout.dispatchTouchEvent(touch(ACTION_DOWN, 100, 30));
        // Cancel is forwarded as action 3 and, like up, ends tracking, so the final move is
        // dropped.
        assertFalse(layout.dispatchTouchEvent(touch(ACTION_CANCEL, 100, 30)));
        layout.dispatchTouchEvent(touch(ACTION_MOVE, 90, 30));
        assertEquals(asList("0@60.0,20.0", "1@50.0,20.0", "0@60.0,20.0", "3@60.0,20.0"), got);
    }

    @Test
    public void itemHandsItsViewThePointAsGivenAndClipAndBoundsShiftedByItsMargins() {
        SinglePointerLayout layout = item();
        // The plain View receives nothing that gets recorded; only the OverlayItemView child
        // records calls.
        layout.addView(new View(context));
        layout.addView(new OverlayItemView(context) {
            @Override
            public void setPoint(float x, float y) {
                got.add(x + "," + y);
            }

            @Override
            public void setClip(RectF clip) {
                got.add(clip);
            }

            @Override
            public void setBounds(RectF bounds) {
                got.add(bounds);
            }
        });
        layout.setPoint(5, 6);
        layout.setClip(new RectF(50, 30, 90, 60));
        layout.setBounds(new RectF(40, 10, 240, 210));
        // Clip (50, 30, 90, 60) minus margins (40, 10) gives (10, 20, 50, 50), and bounds (40, 10,
        // 240, 210) give (0, 0, 200, 200), while the point passes through unshifted.
        assertEquals(asList("5.0,6.0", new RectF(10, 20, 50, 50), new RectF(0, 0, 200, 200)), got);
    }

    @Test
    public void overlayGivesItsChildrenTheEventThenATimeFreshCopyToItsTargetAndReportsTheChildrensResult() {
        FrameLayout target = new FrameLayout(context);
        List<Long> lag = new ArrayList<>(); // uptime now less the copy's event time
        // The target accepts only the second touch's coordinates, yet the overlay returns false
        // for that touch, showing it reports the children's result and not the target's.
        target.setOnTouchListener((v, e) -> got.add(e) && lag.add(SystemClock.uptimeMillis() - e.getEventTime()) && e.getX() == 60 && e.getY() == 30);
        TouchForwardingLayout overlay = new TouchForwardingLayout(context, target);
        View child = new View(context);
        // True only for the original event time and an x under 50, so the child accepts the first
        // down at x 10 and refuses the second at x 60.
        child.setOnTouchListener((v, e) -> e.getEventTime() == 20 && e.getX() < 50);
        overlay.addView(child);
        overlay.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // Laid out at 100x100, so both touches fall within the overlay.
        overlay.layout(0, 0, 100, 100);
        MotionEvent down = touch(ACTION_DOWN, 10, 30);
        assertTrue(overlay.dispatchTouchEvent(down));
        assertFalse(overlay.dispatchTouchEvent(touch(ACTION_DOWN, 60, 30)));
        assertEquals(2, got.size());
        // The target received a copy, not the dispatched object.
        assertNotSame(down, got.get(0));
        // Both lags are 0, so each copy's event time was set to the current uptime, while the
        // child still saw event time 20.
        assertEquals(asList(0L, 0L), lag);
    }
}
