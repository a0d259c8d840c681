// Stand-in for the Amazon APS bid callback (com.amazon.device.ads), which this build cannot have.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse adResponse);
}
