// Not part of AppLovin MAX: for tests only. The MAX stand-ins in this package (MaxInterstitialAd,
// MaxAppOpenAd, MaxRewardedAd, MaxAdView) serve their ads through here, since there is no network:
// an ad is served by no named network (AppLovinSdk lists no mediated network) with the revenue set
// here (0 by default). Test controls:
//   queueLoadFailure(String adUnitId, int code, String message) - the next load of that ad unit fails once;
//   setRevenue(double revenue) - revenue of the ads loaded afterwards;
//   clickNextShow() - the next full-screen ad shown is also clicked (onAdClicked after onAdDisplayed);
//   reset() - clears all of the above.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class MaxTestHooks {

    private static final List<String> failingUnits = new ArrayList<>();
    private static final List<MaxError> failures = new ArrayList<>();
    private static double revenue;
    private static boolean clickNextShow;

    private MaxTestHooks() {
    }

    // For tests only.
    public static synchronized void queueLoadFailure(String adUnitId, int code, String message) {
        failingUnits.add(adUnitId);
        failures.add(new MaxError(code, message));
    }

    // For tests only.
    public static synchronized void setRevenue(double value) {
        revenue = value;
    }

    // For tests only.
    public static synchronized void clickNextShow() {
        clickNextShow = true;
    }

    // For tests only.
    public static synchronized void reset() {
        failingUnits.clear();
        failures.clear();
        revenue = 0;
        clickNextShow = false;
    }

    // The failure queued for this ad unit, taken from the queue; null when none is queued.
    static synchronized MaxError takeLoadFailure(String adUnitId) {
        for (int i = 0; i < failingUnits.size(); i++) {
            if (Objects.equals(failingUnits.get(i), adUnitId)) {
                failingUnits.remove(i);
                return failures.remove(i);
            }
        }
        return null;
    }

    static synchronized boolean takeClick() {
        boolean click = clickNextShow;
        clickNextShow = false;
        return click;
    }

    // A newly loaded ad of this unit.
    static MaxAd newAd(String adUnitId) {
        double adRevenue;
        synchronized (MaxTestHooks.class) {
            adRevenue = revenue;
        }
        return new MaxAd(adUnitId, null, null, adRevenue, null); // no mediated network here
    }
}
