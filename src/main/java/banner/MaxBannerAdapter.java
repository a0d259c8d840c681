/*
 * Wraps an AppLovin MAX banner view for a 320x50 or 300x250 slot, optionally passes it an Amazon
 * APS bid, and shows it in a non-focusable PopupWindow over an activity. The view and its event
 * listener exist only after prepareViews runs, and loadAd returns early until then. loadAd
 * requests the bid first and then starts MAX's load, whose callbacks set the shared loaded,
 * loading, lastAd and attached flags and forward events to the ModelListener. show either starts a
 * load and returns false, or places the cached popup at the top or bottom with a clamped offset
 * and turns on auto refresh once the view has a parent.
 */
package banner;

import adapter.applovin.AppLovinBaseAdapter;

import env.EnvironmentChecks;

import app.model.AdItem;
import app.model.ModelListener;
import app.util.AppContextHolder;
import app.util.DeviceUtils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.amazon.aps.ads.model.ApsAdNetwork;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import decoder.StringDecoder;

public class MaxBannerAdapter extends AppLovinBaseAdapter {

    /**
     * True only between onAdLoaded and the next load failure or release; show uses it to choose
     * between loading and displaying.
     */
    private boolean loaded = false;
    private MaxAdView adView;
    private MaxAd lastAd;
    /**
     * Set when MAX's loadAd is issued and cleared by either load callback, so loadAd skips
     * overlapping MAX loads; it stays false while the APS bid is pending.
     */
    private boolean loading;
    /**
     * Whether the view had a parent at the last load or show; updateAutoRefresh reads it.
     */
    private boolean attached;

    /**
     * Created on the first show that reaches it, using the view's size at that moment, and reused
     * afterwards.
     */
    private PopupWindow popup;
    /**
     * Chooses MREC over BANNER for both the bid size in loadAd and the view size in prepareViews,
     * so the two match.
     */
    private boolean useLargeSize;

    public MaxBannerAdapter(String adUnitId, String apsAppKey, String slotId, ModelListener listener, boolean useLargeSize) {
        super(adUnitId, apsAppKey, slotId, listener);
        this.useLargeSize = useLargeSize;
        this.adFormat = StringDecoder.StringDecryptor.decrypt("", "");
    }

    private boolean isAdViewAttached() {
        return adView != null && adView.getParent() != null;
    }

    /**
     * Refresh runs only while the view sits in a parent, so a detached banner stops cycling ads.
     */
    private void updateAutoRefresh() {
        if (adView != null) {
            if (attached) adView.startAutoRefresh();
            else adView.stopAutoRefresh();
        }
    }

    /**
     * Does nothing before prepareViews has created the view, and loading then stays false.
     */
    private void requestAd() {
        if (adView != null) {
            adView.loadAd();
            loading = true;
        }
    }

    private void notifyListener() {
        if (listener != null) {
            AdItem data = new AdItem(StringDecoder.StringDecryptor.decrypt("", ""));
            data.setIconUrl(StringDecoder.StringDecryptor.decrypt("", ""));
            data.setLandingUrl(StringDecoder.StringDecryptor.decrypt("", ""));
            data.setSubtitle(adUnitId);
            listener.onFinish(data);
        }
    }

    @Override
    public void loadAd() {
        // Skips when the view is missing or a MAX load is already in flight.
        if (adView == null || loading) return;
        if (enabled && hasRequiredIds() && EnvironmentChecks.matchesExpected()) {
            // Request an Amazon bid first and pass the result to MAX before loading
            AppLovinSdkUtils.Size adSize = (useLargeSize ? MaxAdFormat.MREC : MaxAdFormat.BANNER).getSize();
            DTBAdSize bannerAdSize = new DTBAdSize(adSize.getWidth(), adSize.getHeight(), slotId);
            DTBAdRequest adRequest = new DTBAdRequest(AppContextHolder.getInstance().getContext(), new DTBAdNetworkInfo(ApsAdNetwork.MAX));
            adRequest.setSizes(bannerAdSize);
            adRequest.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    // Both outcomes attach the bid result, error or response, to the view as a
                    // local extra before loading, so MAX loads whether or not the bid succeeded.
                    adView.setLocalExtraParameter(StringDecoder.StringDecryptor.decrypt("", ""), adError);
                    requestAd();
                    notifyListener();
                }

                @Override
                public void onSuccess(DTBAdResponse adResponse) {
                    adView.setLocalExtraParameter(StringDecoder.StringDecryptor.decrypt("", ""), adResponse);
                    requestAd();
                    notifyListener();
                }
            });
        } else {
            // When the gating conditions fail, the banner loads from MAX alone with no bid
            // attached.
            requestAd();
            notifyListener();
        }
    }

    public boolean isLargeSize() {
        return useLargeSize;
    }

    /**
     * Clears loaded, pulls the view out of its parent and dismisses the popup, but also starts a
     * new MAX load; the listener then receives onShow with a new AdItem.
     */
    public void release() {
        loaded = false;
        detachFromParent(adView);
        requestAd();
        if (null != popup && popup.isShowing()) {
            popup.dismiss();
        }

        if (listener != null) {
            AdItem callback = new AdItem(StringDecoder.StringDecryptor.decrypt("", ""));
            listener.onShow(callback);
        }
    }

    @Override
    public boolean isAdAvailable() {
        return loaded;
    }

    @Override
    protected void prepareViews() {

        // Sizes are given in dp and converted to pixels, e.g. 320x50 dp at density 2 becomes
        // 640x100 px.
        adView = new MaxAdView(adUnitId, activity);
        int widthPx = AppLovinSdkUtils.dpToPx(AppContextHolder.getInstance().getContext(), 320);
        int heightPx = AppLovinSdkUtils.dpToPx(AppContextHolder.getInstance().getContext(), 50);
        if (useLargeSize) {
            widthPx = AppLovinSdkUtils.dpToPx(AppContextHolder.getInstance().getContext(), 300);
            heightPx = AppLovinSdkUtils.dpToPx(AppContextHolder.getInstance().getContext(), 250);
        }
        adView.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));
        final MaxAdViewAdListener delegate = new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                loaded = true;
                lastAd = ad;
                loading = false;
                // A successful load resets the retry counter that scheduleRetry uses.
                retryCount = 0;
                // Recomputed here because an auto-refreshed ad can arrive while the view is
                // already inside the popup.
                attached = isAdViewAttached();
                updateAutoRefresh();
                if (listener != null) {
                    listener.onLoad(buildRequest(ad, false));
                }
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                loaded = false;
                lastAd = null;
                loading = false;
                // Failure clears loaded before retrying, so a show call meanwhile starts loadAd
                // instead of displaying.
                scheduleRetry();
                if (listener != null) {
                    listener.onError(maxError.getCode(), maxError.getMessage());
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                lastAd = null;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (listener != null) {
                    listener.onShow(buildRequest(ad, false));
                }
                // lastAd is dropped once an ad has been shown, hidden or has failed to display.
                lastAd = null;
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (listener != null) {
                    listener.onClose(buildRequest(ad, false));
                }
                lastAd = null;
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) {
                    listener.onClick(buildRequest(ad, false));
                }
            }
        };
        adView.setListener(delegate);
    }

    public boolean show(Activity activity, int gravity, int offsetDp) {
        // An unloaded banner starts a load and reports false; the caller has to call show again
        // after the listener's onLoad.
        if (!loaded) {
            loadAd();
            return false;
        }
        if (adView == null) return false;

        // While the popup is not showing, the view is detached from any earlier parent so the
        // popup can host it; a showing popup keeps its view.
        if (null == popup || !popup.isShowing()) detachFromParent(adView);
        ViewGroup.LayoutParams params = adView.getLayoutParams();
        int w = params.width;
        int h = params.height;
        int[] screenSize = DeviceUtils.getScreenSize();
        // The offset's upper bound is the second element of the array DeviceUtils.getScreenSize
        // returns.
        int maxOffsetPx = screenSize[1];

        // The stored activity is replaced when it is missing, finishing, or a different instance
        // by hashCode from the caller's.
        if (null == this.activity || this.activity.isFinishing()) {
            this.activity = activity;
        }

        if (null != this.activity && null != activity && this.activity.hashCode() != activity.hashCode()) {
            this.activity = activity;
        }

        if (null == popup) {
            // Stays null if the activity is missing or finishing, and show then returns false.
            popup = createPopup(adView, w, h);
        }

        if (null != popup && !popup.isShowing()) {
            ViewGroup decorView = (ViewGroup) this.activity.getWindow().findViewById(android.R.id.content);
            // Offset example: 20 dp at density 2 is 40 px and is kept; a negative value becomes 0,
            // and one beyond the bound is capped to it.
            int safeOffset = clampOffset(maxOffsetPx, AppLovinSdkUtils.dpToPx(AppContextHolder.getInstance().getContext(), offsetDp));
            // A gravity of 1 anchors to the bottom; any other value anchors to the top.
            int gravityConstant = gravity == 1 ? Gravity.BOTTOM : Gravity.TOP;
            popup.showAtLocation(decorView, gravityConstant, 0, safeOffset);
            attached = isAdViewAttached();
            updateAutoRefresh();
            return true;
        }
        // Also reached when the popup is already showing, so a repeated show reports false.
        return false;
    }

    private PopupWindow createPopup(ViewGroup v, int width, int height) {
        if (null != activity && !activity.isFinishing()) {
            // Assigns the field as well as returning it; the popup takes no focus, so key input
            // stays with the activity, and the transparent background removes any default frame.
            popup = new PopupWindow(AppContextHolder.getInstance().getContext());
            popup.setFocusable(false);
            popup.setOutsideTouchable(false);
            popup.setWidth(width);
            popup.setHeight(height);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setContentView(v);
            return popup;
        }
        return null;
    }

    private void detachFromParent(MaxAdView view) {
        if (view != null && view.getParent() != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            // Removes by index and skips the case where the parent no longer lists the view.
            int pos = parent.indexOfChild(view);
            if (-1 != pos) {
                parent.removeViewAt(pos);
            }
        }
    }

    // Keeps the offset between 0 and the given maximum
    private int clampOffset(int maxOffsetPx, int valuePx) {
        if (valuePx < 0) return 0;
        if (valuePx > maxOffsetPx) return maxOffsetPx;
        return valuePx;
    }

}
