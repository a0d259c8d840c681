/*
 * Holds the shared AppLovin behavior for ad adapters built on BaseAdapter. This covers storing the
 * ids and listener, loading when an activity is attached, retrying loads with exponential backoff
 * on the main handler, converting dp to pixels and building AdItem records from a MaxAd.
 * prepareViews, loadAd and the ad format come from elsewhere in the class hierarchy, and retryTask
 * calls loadAd again each time scheduleRetry fires.
 */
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

    /**
     * This constructor leaves apsAppKey and slotId unset, so hasRequiredIds returns false for
     * adapters built with it unless those fields are set elsewhere.
     */
    public AppLovinBaseAdapter(String adUnitId, ModelListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public AppLovinBaseAdapter(String adUnitId, String apsAppKey,
                               String slotId, ModelListener listener) {
        this.adUnitId = adUnitId;
        this.apsAppKey = apsAppKey;
        this.slotId = slotId;
        this.listener = listener;
    }

    @Override
    public void attachActivity(Activity activity) {
        // The activity is stored first so that prepareViews and loadAd can see it.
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
        // With retryCount 0, 1 and 2, the delays are 1000, 2000 and 4000 ms. From the ninth call
        // on, the count is clamped back to 8 before use, so every later delay stays at 256000 ms.
        int delay = (int) Math.pow(2, retryCount) * 1000;
        DeviceUtils.mainHandler.postDelayed(retryTask, delay);
        retryCount++;
    }

    private final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    @Override
    protected boolean hasRequiredIds() {
        return !TextUtils.isEmpty(apsAppKey) && !TextUtils.isEmpty(slotId);
    }

    @Override
    protected int dpToPx(float dp, Context context) {
        // The display metrics are cached from the first context passed in and reused on every
        // later call.
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    protected AdItem buildRequest(MaxAd ad) {
        return buildRequest(ad, false);
    }


    /**
     * The subtitle takes the ad's unit id, or the adapter's own adUnitId when ad is null. The
     * network placement, network name, revenue and placement are copied only when useUnitId is
     * false and an ad is given.
     */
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
