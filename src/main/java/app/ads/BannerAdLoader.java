/*
 * Binds the third ProviderHub delegate slot to a banner loader that forwards show, click, close
 * and completion events and remembers the last clicked ad until a close. It never adds to or
 * persists a count, and isReady ignores the limit, so readiness comes from ProviderHub alone.
 * Display goes through showAt, and the inherited show does nothing.
 */
package app.ads;

import analytics2.AnalyticsTracker;
import app.model.AdItem;
import app.model.ModelListener;
import app.model.ProviderHub;
import core.StringDecryptor;

import android.app.Activity;

public class BannerAdLoader extends AdLoaderBase {

    private AdItem clickedAd;

    public BannerAdLoader(ModelListener listener) {
        super(listener);
        ProviderHub.getInstance().setThirdDelegate(delegate);
    }

    private final ModelListener delegate = new ModelListener() {


        @Override
        public void onReady(AdItem ad) {

        }

        // Load, ready and error events never reach listener, and an error leaves clickedAd set.
        @Override
        public void onLoad(AdItem ad) {

        }

        @Override
        public void onClose(AdItem ad) {
            clickedAd = null;
            if (listener != null) listener.onClose(ad);
        }

        @Override
        public void onError(int code, String message) {

        }

        @Override
        public void onShow(AdItem ad) {
            if (listener != null) listener.onShow(ad);
        }

        @Override
        public void onClick(AdItem ad) {
            clickedAd = ad;
            if (listener != null) listener.onClick(ad);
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


    /**
     * The integer goes straight to ProviderHub.handleCode; no state is kept here.
     */
    public void setPlacement(int code) {
        ProviderHub.getInstance().handleCode(code);
    }

    @Override
    String getAdUnitId() {
        // The base constructor passes this null as the key when it reads the stored count, and
        // nothing here ever writes a count for banners.
        return null;
    }

    @Override
    public boolean isReady() {
        return ProviderHub.getInstance().isReady();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void show(Activity activity, String placement) {
    }

    public void showAt(Activity activity, int adBanner, int loc, int adType) {
        // A click that no close followed is reported on the next showAt, and it stays held
        // afterwards.
        if (clickedAd != null) {
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), clickedAd);
        }
        ProviderHub.getInstance().renderAt(activity, adBanner, loc, adType);
    }

}
