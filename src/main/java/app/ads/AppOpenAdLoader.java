/*
 * Wraps the first ProviderHub delegate slot for one ad format. The constructor registers an inner
 * ModelListener that forwards most events to the outer listener, adds one to the persisted count
 * on close and remembers the last clicked ad. show reports that remembered ad to AnalyticsTracker
 * if no close or error has cleared it, then asks ProviderHub to show the placement. isAvailable
 * only reflects the flag set through setEnabled and plays no part in isReady.
 */
package app.ads;

import analytics2.AnalyticsTracker;
import app.model.AdItem;
import app.model.ModelListener;
import app.model.ProviderHub;
import core.StringDecryptor;
import app.util.SecurePrefs;

import android.app.Activity;

public class AppOpenAdLoader extends AdLoaderBase {

    private AdItem clickedAd;

    private boolean enabled = false;

    public AppOpenAdLoader(ModelListener listener) {
        super(listener);
        // Field initializers run after super returns, so delegate is already set when it is
        // registered here.
        ProviderHub.getInstance().setFirstDelegate(delegate);
    }

    @Override
    String getAdUnitId() {
        return StringDecryptor.decrypt("", "");
    }

    private final ModelListener delegate = new ModelListener() {


        // Readiness is not forwarded to listener, and onError below only drops the remembered
        // click.
        @Override
        public void onReady(AdItem ad) {

        }

        @Override
        public void onLoad(AdItem ad) {
            if (listener != null) listener.onLoad(ad);
        }

        @Override
        public void onClose(AdItem ad) {
            if (listener != null) listener.onClose(ad);
            clickedAd = null;
            // Counting on close means a display that never closes does not count against the
            // limit.
            incrementCount();
        }

        @Override
        public void onError(int code, String message) {
            clickedAd = null;
        }

        @Override
        public void onShow(AdItem ad) {
            if (listener != null) listener.onShow(ad);
        }

        @Override
        public void onClick(AdItem ad) {
            if (listener != null) listener.onClick(ad);
            clickedAd = ad;
        }

        @Override
        public void onComplete(AdItem ad) {
            if (listener != null) listener.onComplete(ad);
        }

        @Override
        public void onSkip(AdItem ad) {
            if (listener != null) listener.onSkip(ad);
        }

        @Override
        public void onFinish(AdItem ad) {
            if (listener != null) listener.onFinish(ad);
        }
    };

    @Override
    public boolean isReady() {
        // Both the limit and ProviderHub.isShowing must agree, and the limit check also logs its
        // result.
        return !isLimitReached() && ProviderHub.getInstance().isShowing();
    }

    public boolean isAvailable() {
        return enabled;
    }

    @Override
    public String getName() {
        return StringDecryptor.decrypt("", "");
    }

    public void resetCount() {
        // The zero is written back so that a later construction restores 0 rather than the old
        // count.
        count = 0;
        SecurePrefs.putInt(getAdUnitId(), count);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void show(Activity activity, String placement) {
        if (clickedAd != null) {
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), clickedAd);
        }
        ProviderHub.getInstance().showPlacement(activity, placement);
    }
}
