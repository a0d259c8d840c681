package adapter.applovin;

import app.util.AppContextHolder;
import app.util.DeviceUtils;

import app.model.AdItem;
import app.model.ModelListener;

import adapter.BaseAdapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import decoder.StringDecoder;

public abstract class AppLovinBaseAdapter extends BaseAdapter {
    protected MaxAd maxAd;

    public AppLovinBaseAdapter(String adUnitId, ModelListener adConfig) {
        this.adUnitId = adUnitId;
        this.listener = adConfig;
    }

    public AppLovinBaseAdapter(String appKey, String placementId,
                               String slotId, ModelListener adConfig) {
        this.adUnitId = appKey;
        this.placementId = placementId;
        this.slotId = slotId;
        this.listener = adConfig;
    }

    @Override
    public void attachActivity(Activity activity) {
        this.activity = activity;
        prepareViews();
        loadAd();
    }

    @Override
    protected Context getContext() {
        return AppContextHolder.getInstance().getContext();
    }

    @Override
    protected void scheduleRetry() {
        // Exponential backoff, capped at 2^8 seconds.
        if (retryCount > 8) {
            retryCount = 8;
        }
        int delay = (int) Math.pow(2, retryCount) * 1000;
        DeviceUtils.mainHandler.postDelayed(retryTask2, delay);
        retryCount++;
    }

    private final Runnable retryTask2 = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    @Override
    protected boolean hasRequiredIds() {
        return !TextUtils.isEmpty(placementId) && !TextUtils.isEmpty(slotId);
    }

    @Override
    protected int dpToPx(float dp, Context context) {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    protected AdItem buildRequest(MaxAd ad) {
        return buildRequest(ad, false);
    }


    protected AdItem buildRequest(MaxAd ad, boolean useUnitId) {
        AdItem request = new AdItem(adFormat);
        request.setIconUrl(StringDecoder.StringDecryptor.decrypt("", ""));
        request.setTargetUrl(trackingId);
        request.setLandingUrl(StringDecoder.StringDecryptor.decrypt("", ""));
        request.setSubtitle(ad != null ? ad.getAdUnitId() : adUnitId);

        if (!useUnitId && ad != null) {
            request.setTitle(ad.getNetworkPlacement());
            request.setTag(ad.getNetworkName());
            request.setPrice(ad.getRevenue());
            request.setCoverUrl(ad.getPlacement());
        }

        return request;
    }
}
