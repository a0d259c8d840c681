package app.ads;

import analytics2.AnalyticsTracker;
import model.AdModel;
import app.model.ModelListener;
import app.model.ProviderHub;
import core.StringDecryptor;
import app.util.SecurePrefs;

import android.app.Activity;

public class RewardedAdLoader extends AdLoaderBase {

    private AdModel loadedAd;

    public RewardedAdLoader(ModelListener listener) {
        super(listener);
        ProviderHub.getInstance().setSecondDelegate(listener3);
    }

    @Override
    String getAdUnitId() {
        return StringDecryptor.decrypt("", "");
    }

    private final ModelListener listener3 = new ModelListener() {

        @Override
        public void onReady(AdModel ad) {
            if (listener != null) listener.onReady(ad);
        }

        @Override
        public void onLoad(AdModel ad) {
            if (listener != null) listener.onLoad(ad);
        }

        @Override
        public void onClose(AdModel ad) {
            if (listener != null) listener.onClose(ad);
            loadedAd = null;
            incrementCount();
        }

        @Override
        public void onError(int i, String s) {
            loadedAd = null;
        }

        @Override
        public void onShow(AdModel ad) {
            if (listener != null) listener.onShow(ad);
        }

        @Override
        public void onClick(AdModel ad) {
            if (listener != null) listener.onClick(ad);
            loadedAd = ad;
        }

        @Override
        public void onComplete(AdModel ad) {
            if (listener != null) listener.onComplete(ad);
        }

        @Override
        public void onSkip(AdModel ad) {
            if (listener != null) listener.onSkip(ad);
        }

        @Override
        public void onFinish(AdModel ad) {
            if (listener != null) listener.onFinish(ad);
        }

    };

    @Override
    public boolean isReady() {
        return !isLimitReached() && ProviderHub.getInstance().isLoaded();
    }

    public void resetCount() {
        count = 0;
        SecurePrefs.putInt2(getAdUnitId(), count);
    }

    @Override
    public String getName() {
        return StringDecryptor.decrypt("", "");
    }

    @Override
    public void show(Activity activity, String placement) {
        if (loadedAd != null) {
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), loadedAd);
        }
        ProviderHub.getInstance().loadPlacement(activity, placement);
    }
}
