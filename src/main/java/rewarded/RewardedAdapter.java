/*
 * Wraps one MAX rewarded ad unit and reports its lifecycle to the ModelListener held by the base
 * adapter. prepareViews must run first: it creates the ad and wires the lifecycle and revenue
 * callbacks, and until then loadAd, isAdAvailable and onActivityAttached do nothing. loadAd either
 * asks Amazon APS for a video bid and then loads MAX with the bid or its error attached, or loads
 * MAX directly. Closing or a failed display starts the next load, a failed load schedules a retry,
 * and attaching an activity shows the ad.
 */
package rewarded;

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
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

public class RewardedAdapter extends AppLovinBaseAdapter {

    private MaxRewardedAd rewardedAd;

    public RewardedAdapter(String adUnitId, String apsAppKey, String apsSlot, ModelListener listener) {
        super(adUnitId, apsAppKey, apsSlot, listener);
    }

    @Override
    protected void prepareViews() {
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        rewardedAd.setListener(adListener);
        // Paid revenue goes to listener.onLoad through the one-argument buildRequest, kept apart
        // from the lifecycle reports below.
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if (listener != null) listener.onLoad(buildRequest(ad));
            }
        });
    }

    private final MaxRewardedAdListener adListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            if (listener != null) listener.onReady(buildRequest(maxAd, false));
            // A successful load clears the counter scheduleRetry works from, as do a show, a close
            // and a failed display.
            retryCount = 0;
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            if (listener != null) listener.onError(error.getCode(), error.getMessage());
            // The failure is reported first; no load starts here, only the scheduled retry.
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
            // The next ad is requested as soon as this one closes, so one can be ready for the
            // next show.
            loadAd();
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
            // A failed display is not reported to the listener; it only restarts loading.
            retryCount = 0;
            loadAd();
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            if (listener != null) listener.onClick(buildRequest(maxAd, false));
        }

        @Override
        public void onUserRewarded(MaxAd maxAd, MaxReward reward) {
            if (listener != null) listener.onComplete(buildRequest(maxAd, false));
        }
    };

    @Override
    public void loadAd() {
        if (rewardedAd == null) return;
        // enabled is cleared at once and nothing in this class sets it back, so only the first
        // load that passes all three checks requests an APS bid; later loads take the else branch.
        if (enabled && hasRequiredIds() && env.EnvironmentChecks.matchesExpected()) {
            enabled = false;
            // Request an Amazon APS bid first and hand it to MAX as a local extra parameter
            DTBAdRequest adRequest = new DTBAdRequest(AppContextHolder.getInstance().getContext(), new DTBAdNetworkInfo(ApsAdNetwork.MAX));
            adRequest.setSizes(new DTBAdSize.DTBVideo(320, 480, slotId));

            adRequest.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    if (rewardedAd != null) {
                        rewardedAd.setLocalExtraParameter(core.StringDecryptor.decrypt("", ""), adError);
                        rewardedAd.loadAd();
                        // onFinish fires once MAX has been asked to load, not when the load
                        // completes; that arrives through onAdLoaded or onAdLoadFailed.
                        notifyFinished();
                    }
                }

                @Override
                public void onSuccess(DTBAdResponse adResponse) {
                    if (rewardedAd != null) {
                        rewardedAd.setLocalExtraParameter(core.StringDecryptor.decrypt("", ""), adResponse);
                        rewardedAd.loadAd();
                        notifyFinished();
                    }
                }
            });
        } else {
            rewardedAd.loadAd();
            notifyFinished();
        }
    }

    private void notifyFinished() {
        if (listener != null) listener.onFinish(buildRequest(null, true));
    }

    @Override
    public boolean isAdAvailable() {
        // Checking availability has a side effect: a missing or unready ad triggers loadAd, while
        // false is still returned this time.
        boolean adAvailable = rewardedAd != null && rewardedAd.isReady();
        if (!adAvailable) {
            loadAd();
        }
        return adAvailable;
    }

    @Override
    protected void onActivityAttached(Activity activity) {
        if (rewardedAd != null) {
            rewardedAd.showAd(activity);
        }
    }
}
