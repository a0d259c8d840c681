/*
 * Loads and shows an AppLovin MAX interstitial, first requesting an Amazon APS bid when the
 * adapter is enabled, has its IDs and passes the environment check, and handing that bid result to
 * MAX before loading. prepareViews must run before loadAd does anything, because loadAd returns
 * early while the ad object is null. MAX callbacks forward load, show, close, click and revenue
 * events to the shared listener. A close or display failure starts the next load at once, while a
 * load failure goes to scheduleRetry. isAdAvailable also starts a load when nothing is ready, and
 * attaching an activity shows the ad.
 */
package applovin;

import app.util.AppContextHolder;

import adapter.applovin.AppLovinBaseAdapter;

import app.model.ModelListener;

import android.app.Activity;

import com.amazon.aps.ads.model.ApsAdNetwork;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

public class AppLovinInterstitial extends AppLovinBaseAdapter {

    /**
     * Created only in prepareViews; until then loadAd, isAdAvailable and onActivityAttached skip
     * all work on it.
     */
    private MaxInterstitialAd interstitialAd;

    public AppLovinInterstitial(String adUnitId, String apsAppKey, String slotId, ModelListener listener) {
        super(adUnitId, apsAppKey, slotId, listener);
        this.adFormat = core.StringDecryptor.decrypt("", "");
    }

    @Override
    protected void prepareViews() {
        interstitialAd = new MaxInterstitialAd(adUnitId, activity);
        interstitialAd.setListener(adListener);
        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                // Revenue is reported through onLoad using the one-argument buildRequest overload,
                // unlike the other callbacks.
                if (listener != null) listener.onLoad(buildRequest(ad));
            }
        });
    }

    private final MaxAdListener adListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            if (listener != null) listener.onLoad(buildRequest(maxAd, false));
            retryCount = 0;
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            if (listener != null) listener.onError(error.getCode(), error.getMessage());
            // A failed load is reported with MAX's code and message, then handed to scheduleRetry
            // instead of reloading directly.
            scheduleRetry();
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            if (listener != null) listener.onShow(buildRequest(maxAd, false));
            retryCount = 0;
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            if (listener != null) listener.onClose(buildRequest(maxAd, false));
            retryCount = 0;
            // Reloads right after close so another ad can be ready for the next show.
            loadAd();
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
            retryCount = 0;
            // Display failures are not passed to the listener; they only reset the counter and
            // reload.
            loadAd();
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            if (listener != null) listener.onClick(buildRequest(maxAd, false));
        }
    };

    @Override
    public void loadAd() {
        if (interstitialAd == null) return;
        if (enabled && hasRequiredIds() && env.EnvironmentChecks.matchesExpected()) {
            // Cleared before the bid request, so while it stays false, later calls skip APS and
            // take the direct MAX load in the else branch.
            enabled = false;
            // Request an Amazon APS bid first and hand it to MAX as a local extra parameter
            DTBAdRequest adRequest = new DTBAdRequest(AppContextHolder.getInstance().getContext(), new DTBAdNetworkInfo(ApsAdNetwork.MAX));
            DTBAdSize interstitialSize = new DTBAdSize.DTBInterstitialAdSize(slotId);
            adRequest.setSizes(interstitialSize);

            adRequest.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    // The APS callback arrives asynchronously, so the ad object is checked again
                    // before use.
                    if (interstitialAd != null) {
                        interstitialAd.setLocalExtraParameter(core.StringDecryptor.decrypt("", ""), adError);
                        interstitialAd.loadAd();
                        // Whether the bid failed, succeeded or was skipped, the listener gets
                        // onFinish right after the MAX load starts.
                        notifyFinished();
                    }
                }

                @Override
                public void onSuccess(DTBAdResponse adResponse) {
                    if (interstitialAd != null) {
                        interstitialAd.setLocalExtraParameter(core.StringDecryptor.decrypt("", ""), adResponse);
                        interstitialAd.loadAd();
                        notifyFinished();
                    }
                }
            });
        } else {
            interstitialAd.loadAd();
            notifyFinished();
        }
    }

    private void notifyFinished() {
        // Sends a request built with no ad and the flag set to true.
        if (listener != null) listener.onFinish(buildRequest(null, true));
    }

    @Override
    public boolean isAdAvailable() {
        // Counts as available only when the ad exists and MAX reports it ready.
        boolean adAvailable = interstitialAd != null && interstitialAd.isReady();
        if (!adAvailable) {
            loadAd();
        }
        return adAvailable;
    }

    @Override
    protected void onActivityAttached(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.showAd(activity);
        }
    }
}
