package adapter;

import app.model.ModelListener;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public abstract class BaseAdapter {
    // MAX ad unit id
    protected String adUnitId;
    protected ModelListener listener;
    // Amazon APS app key and slot id, used for the pre-bid
    protected String apsAppKey;
    protected String slotId;
    protected String adFormat;
    // Placement the game asked for when showing
    protected String trackingId;
    protected Activity activity;
    protected int retryCount;
    protected DisplayMetrics displayMetrics;
    // APS pre-bid still allowed
    protected boolean enabled = true;

    public abstract void attachActivity(Activity activity);

    public abstract void loadAd();

    public abstract boolean isAdAvailable();

    protected abstract void prepareViews();

    protected abstract Context getContext();

    protected abstract void scheduleRetry();

    protected abstract boolean hasRequiredIds();

    protected abstract int dpToPx(float dp, Context context);

    protected void onActivityAttached(Activity activity) {
        this.activity = activity;
    }

    public void attachActivityWithId(Activity activity, String id) {
        trackingId = id;
        onActivityAttached(activity);
    }
}
