package com.applovin.impl.mediation.v;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

// Passes every touch it receives on to its own children and then to a second target layout.
public class TouchForwardingLayout extends FrameLayout {
    private FrameLayout target;

    public TouchForwardingLayout(Context context, FrameLayout target) {
        super(context);

        this.target = target;
    }

    // Copy of the event with the current uptime as event time, so the target gets its own instance
    public MotionEvent copyForTarget(MotionEvent event) {
        long downTime = event.getDownTime();
        long eventTime = SystemClock.uptimeMillis();
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        int metaState = event.getMetaState();

        // Only the action and the primary pointer's coordinates are copied, so other pointers are
        // dropped.
        return MotionEvent.obtain(downTime, eventTime, action, x, y, metaState);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Own children see the event first, and their result is what this view reports; whatever
        // the target returns is ignored.
        boolean result = super.dispatchTouchEvent(event);

        if (target != null) {
            MotionEvent targetEvent = copyForTarget(event);
            target.dispatchTouchEvent(targetEvent);
            // The copy is recycled as soon as the target returns, so the target must not keep it.
            targetEvent.recycle();
        }

        return result;
    }
}
