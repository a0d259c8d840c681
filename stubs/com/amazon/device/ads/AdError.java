// Stand-in for the Amazon APS error (com.amazon.device.ads), which this build cannot have: what a bid
// request answers when it gets no bid.
package com.amazon.device.ads;

public final class AdError {

    AdError() {
    }
}
