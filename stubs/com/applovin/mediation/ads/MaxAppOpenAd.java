// Stand-in for the AppLovin MAX app-open ad (com.applovin.mediation.ads), which this build cannot
// have: it loads and shows through FullscreenAd, answering on the main thread.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdListener;

public class MaxAppOpenAd extends FullscreenAd {

    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void showAd() {
        show();
    }
}
