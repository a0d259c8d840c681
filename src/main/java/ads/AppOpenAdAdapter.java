/*
 * Wraps an AppLovin MAX app-open ad around the base adapter's fields. prepareViews creates the
 * MaxAppOpenAd and attaches a load/display listener and a revenue listener, loadAd requests a
 * fill, and onActivityAttached shows the ad. SDK callbacks update the adDisplayed flag and the
 * inherited maxAd and retryCount fields. reloadIfNeeded reads adDisplayed and the ad's readiness
 * to decide whether to request another ad. Every other method checks appOpenAd for null, so
 * nothing happens until prepareViews has run.
 */
package ads;

import app.model.AdItem;
import app.model.ModelListener;
import app.util.AppContextHolder;

import adapter.applovin.AppLovinBaseAdapter;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;
import decoder.StringDecoder;

public class AppOpenAdAdapter extends AppLovinBaseAdapter {
    /**
     * True from onAdDisplayed until onAdHidden, which keeps reloadIfNeeded from requesting a new
     * ad while one is on screen.
     */
    private boolean adDisplayed;
    private MaxAppOpenAd appOpenAd;

    public AppOpenAdAdapter(String adUnitId, ModelListener listener) {
        super(adUnitId, listener);
        adFormat = StringDecoder.StringDecryptor.decrypt(
                "", ""
        );
    }

    private void reloadIfNeeded() {
        // Does nothing until the AppLovin SDK reports it is initialized, so early calls neither
        // load nor fail.
        if (
                !AppLovinSdk.getInstance(
                        AppContextHolder.getInstance().getContext()
                ).isInitialized()
        ) {
            return;
        }
        // Request a new ad only when none is showing and none is cached.
        if (!adDisplayed && appOpenAd != null && !appOpenAd.isReady()) {
            loadAd();
        }
    }

    /**
     * Public entry point that applies the same SDK-initialized and not-showing checks before
     * loading.
     */
    public void refreshAd() {
        reloadIfNeeded();
    }

    @Override
    public void loadAd() {
        if (appOpenAd != null) {
            appOpenAd.loadAd();
            // The listener gets this AdItem right after the request starts, before the SDK reports
            // a load; its subtitle carries the ad unit id.
            if (listener != null) {
                AdItem model = new AdItem(StringDecoder.StringDecryptor.decrypt(
                        "", ""
                ));
                model.setIconUrl(StringDecoder.StringDecryptor.decrypt(
                        "", ""
                ));
                model.setLandingUrl(StringDecoder.StringDecryptor.decrypt(
                        "", ""
                ));
                model.setSubtitle(adUnitId);
                listener.onFinish(model);
            }
        }
    }

    @Override
    public boolean isAdAvailable() {
        boolean ready = false;
        if (appOpenAd != null) {
            ready = appOpenAd.isReady();
        }
        // A not-ready ad starts a reload as a side effect, but this call still returns false.
        if (!ready) {
            reloadIfNeeded();
        }
        return ready;
    }

    @Override
    protected void prepareViews() {
        appOpenAd = new MaxAppOpenAd(adUnitId, AppContextHolder.getInstance().getContext());
        appOpenAd.setListener(adListener);
        // Each paid impression is forwarded to the listener's onLoad with the SDK's ad data.
        appOpenAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if (listener != null) {
                    listener.onLoad(buildRequest(ad, false));
                }
            }
        });
    }

    @Override
    protected void onActivityAttached(Activity activity) {
        // Shows the ad whenever an activity is attached, without checking isReady here.
        if (appOpenAd != null) {
            appOpenAd.showAd();
        }
    }

    private final MaxAdListener adListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            maxAd = ad;
            if (listener != null) {
                listener.onReady(buildRequest(ad, false));
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            maxAd = null;
            adDisplayed = true;
            if (listener != null) {
                listener.onClose(buildRequest(ad, false));
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            maxAd = null;
            adDisplayed = false;
            // Reset after a completed display so a later load failure starts its retry count from
            // zero.
            retryCount = 0;
            reloadIfNeeded();
            if (listener != null) {
                listener.onShow(buildRequest(ad, false));
            }
        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            maxAd = null;
            // A failed load clears the cached ad and leaves further attempts to the base adapter's
            // retry scheduling.
            scheduleRetry();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            if (listener != null) {
                listener.onClick(buildRequest(ad, false));
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
            // A failed display immediately tries to load a replacement and clears the retry count
            // and the cached ad.
            reloadIfNeeded();
            retryCount = 0;
            maxAd = null;
        }
    };

}
