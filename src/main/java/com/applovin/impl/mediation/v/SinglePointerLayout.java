package com.applovin.impl.mediation.v;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

// Tracks a single pointer and passes its touches, shifted by this layout's margins, on to the children.
public class SinglePointerLayout extends FrameLayout {

    private boolean blocked = false;
    private int activePointerId = -1;

    public SinglePointerLayout(Context context) {
        super(context);
    }

    private MotionEvent shiftByMargins(MotionEvent event) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // Converts from the parent's coordinates to this layout's, e.g. x 100 with leftMargin 40
        // reaches children as x 60.
        float x = event.getX() - layoutParams.leftMargin;
        float y = event.getY() - layoutParams.topMargin;

        return MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
    }

    public void setPoint(float x, float y) {
        for (int i = 0; i < this.getChildCount(); i++) {
            View view = this.getChildAt(i);
            if (view instanceof OverlayItemView) {
                ((OverlayItemView) view).setPoint(x, y);
            }
        }
    }

    public void setClip(RectF clip) {
        for (int i = 0; i < this.getChildCount(); i++) {
            View view = this.getChildAt(i);
            if (view instanceof OverlayItemView) {
                RectF childClip = new RectF(clip);
                if (clip != null) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                    // Clips get the same margin shift as touches, e.g. a left edge of 50 with
                    // leftMargin 20 becomes 30.
                    childClip.offset(-1.0f * layoutParams.leftMargin, -1.0f * layoutParams.topMargin);
                }
                ((OverlayItemView) view).setClip(childClip);
            }
        }
    }

    public void setBounds(RectF bounds) {
        for (int i = 0; i < this.getChildCount(); i++) {
            View view = this.getChildAt(i);
            if (view instanceof OverlayItemView) {
                RectF childBounds = new RectF(bounds);
                if (bounds != null) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                    childBounds.offset(-1.0f * layoutParams.leftMargin, -1.0f * layoutParams.topMargin);
                }
                ((OverlayItemView) view).setBounds(childBounds);
            }
        }
    }

    /**
     * While blocked, pointer tracking still updates but no event reaches the children.
     */
    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int pointerIndex = event.getActionIndex();
        int pointerId = 0;

        // Only the first finger is followed
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Check to make sure we're tracking a pointer, and whether it is still part of the event
                if (activePointerId == -1 || event.findPointerIndex(activePointerId) == -1) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // A down event starts the tracking
                activePointerId = event.getPointerId(0);
                break;

            // Extra fingers reach no child and are reported as consumed.
            case MotionEvent.ACTION_POINTER_DOWN:
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting an extra finger is neither forwarded nor reported as consumed.
                return false;

            case MotionEvent.ACTION_UP:
                // When the tracked finger is up, stop tracking
                pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    activePointerId = -1;
                }

                break;

            case MotionEvent.ACTION_CANCEL:
                // All touches are cancelled, reset pointer
                activePointerId = -1;
                // A cancel clears tracking and, like the other events, reaches the children.
                break;

            default:
                break;
        }

        MotionEvent targetEvent = shiftByMargins(event);

        // Only send events if this layout isn't blocked and the shifted position isn't negative
        if (!blocked && targetEvent.getX() >= 0 && targetEvent.getY() >= 0) {
            int childCount = this.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = this.getChildAt(i);
                childView.dispatchTouchEvent(targetEvent);
            }
        }

        targetEvent.recycle();

        // The event is never reported as consumed
        return false;
    }
}
