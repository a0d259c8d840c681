// Stand-in for the AppLovin MAX mediated network description (com.applovin.mediation), which this
// build cannot have: a network's name and SDK version.
package com.applovin.mediation;

public final class MaxMediatedNetworkInfo {

    private final String name;
    private final String sdkVersion;

    public MaxMediatedNetworkInfo(String name, String sdkVersion) {
        this.name = name;
        this.sdkVersion = sdkVersion;
    }

    public String getName() {
        return name;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }
}
