// Stand-in for the AppLovin MAX banner view (com.applovin.mediation.ads), which this build cannot have:
// a FrameLayout the app places itself; loadAd() answers onAdLoaded, or the failure a test queued
// (MaxTestHooks), on the main thread; there is no auto-refresh; local extra parameters are kept.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {

    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public synchronized void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public synchronized Object getLocalExtraParameter(String key) {
        return localExtraParameters.get(key);
    }

    public void loadAd() {
        handler.post(() -> {
            MaxError failure = MaxTestHooks.takeLoadFailure(adUnitId);
            if (failure != null) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, failure);
                return;
            }
            MaxAd ad = MaxTestHooks.newAd(adUnitId);
            if (listener != null) listener.onAdLoaded(ad);
        });
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }
}
