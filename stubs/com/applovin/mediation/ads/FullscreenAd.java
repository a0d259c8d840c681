// Shared part of the AppLovin MAX full-screen ad stand-ins (MaxInterstitialAd, MaxAppOpenAd,
// MaxRewardedAd); not a vendor type. Every answer is posted to the main thread: a load answers
// onAdLoaded (then ready) or the failure a test queued; a show of a ready ad answers displayed,
// revenue paid, the reward for a rewarded listener, then hidden; a show of an ad not ready answers
// onAdDisplayFailed.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

abstract class FullscreenAd {

    static final int NOT_READY_CODE = -24;

    final String adUnitId;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private volatile boolean ready;
    private MaxAd loadedAd;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public synchronized void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public synchronized Object getLocalExtraParameter(String key) {
        return localExtraParameters.get(key);
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        handler.post(() -> {
            MaxError failure = MaxTestHooks.takeLoadFailure(adUnitId);
            if (failure != null) {
                loadedAd = null;
                ready = false;
                if (listener != null) listener.onAdLoadFailed(adUnitId, failure);
                return;
            }
            MaxAd ad = MaxTestHooks.newAd(adUnitId);
            loadedAd = ad;
            ready = true;
            if (listener != null) listener.onAdLoaded(ad);
        });
    }

    void show() {
        if (!ready) {
            final MaxAd ad = new MaxAd(adUnitId, null, null, 0, null);
            handler.post(() -> {
                if (listener != null) listener.onAdDisplayFailed(ad, new MaxError(NOT_READY_CODE, "ad not ready"));
            });
            return;
        }
        ready = false;
        final MaxAd ad = loadedAd;
        loadedAd = null;
        final boolean clicked = MaxTestHooks.takeClick();
        handler.post(() -> {
            if (listener != null) listener.onAdDisplayed(ad);
        });
        if (clicked) {
            handler.post(() -> {
                if (listener != null) listener.onAdClicked(ad);
            });
        }
        handler.post(() -> {
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
        handler.post(() -> {
            if (listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward());
            }
        });
        handler.post(() -> {
            if (listener != null) listener.onAdHidden(ad);
        });
    }
}
