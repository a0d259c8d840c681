// Stand-in for the Amazon APS network description (com.amazon.device.ads), which this build cannot
// have: the mediation network a bid request is made for.
package com.amazon.device.ads;

import com.amazon.aps.ads.model.ApsAdNetwork;

public final class DTBAdNetworkInfo {

    public DTBAdNetworkInfo(ApsAdNetwork adNetwork) {
    }
}
