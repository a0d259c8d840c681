// Stand-in for the Amazon APS bid request (com.amazon.device.ads), which this build cannot have: there
// is no network, so each loadAd() answers exactly once, on the main thread, with onFailure; a test can
// ask for a bid instead.
// For tests only: setTestBidSuccess(boolean) - while true, each loadAd() answers onSuccess with a
// response for the sizes set.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DTBAdRequest {

    private static volatile boolean bidSuccess;

    private final List<DTBAdSize> sizes = new ArrayList<>();

    public DTBAdRequest(Context context, DTBAdNetworkInfo networkInfo) {
    }

    public void setSizes(DTBAdSize... adSizes) {
        sizes.clear();
        sizes.addAll(Arrays.asList(adSizes));
    }

    public void loadAd(final DTBAdCallback callback) {
        final boolean success = bidSuccess;
        final List<DTBAdSize> askedSizes = new ArrayList<>(sizes);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(new DTBAdResponse(askedSizes));
                } else {
                    callback.onFailure(new AdError());
                }
            }
        });
    }

    // For tests only.
    public static void setTestBidSuccess(boolean success) {
        bidSuccess = success;
    }
}
