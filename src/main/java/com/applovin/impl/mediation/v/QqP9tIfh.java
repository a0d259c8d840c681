package com.applovin.impl.mediation.v;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

// Child of JRl92HZj68pI: keeps the tracked point, the clip and the bounds its layout hands it,
// already in this view's coordinates.
public class QqP9tIfh extends View {
    private final PointF point = new PointF();
    private RectF clip;
    private RectF bounds;

    public QqP9tIfh(Context context) {
        super(context);
    }

    public void O8e9O(float x, float y) {
        point.set(x, y);
    }

    public void FrpNo(RectF clip) {
        this.clip = clip;
    }

    public void LqBU2e(RectF bounds) {
        this.bounds = bounds;
    }
}
