// Stand-in for the Amazon APS bid response (com.amazon.device.ads), which this build cannot have:
// a bid for the sizes the request asked for.
package com.amazon.device.ads;

import java.util.ArrayList;
import java.util.List;

public final class DTBAdResponse {

    private final List<DTBAdSize> sizes;

    DTBAdResponse(List<DTBAdSize> sizes) {
        this.sizes = new ArrayList<>(sizes);
    }

    public List<DTBAdSize> getSizes() {
        return new ArrayList<>(sizes);
    }
}
