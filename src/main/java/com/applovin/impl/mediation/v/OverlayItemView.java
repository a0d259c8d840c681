package com.applovin.impl.mediation.v;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

// Child of SinglePointerLayout: keeps the tracked point, the clip and the bounds its layout hands it,
// already in this view's coordinates.
public class OverlayItemView extends View {
    private final PointF point = new PointF();
    private RectF clip;
    private RectF bounds;

    public OverlayItemView(Context context) {
        super(context);
    }

    public void setPoint(float x, float y) {
        point.set(x, y);
    }

    public void setClip(RectF clip) {
        this.clip = clip;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }
}
