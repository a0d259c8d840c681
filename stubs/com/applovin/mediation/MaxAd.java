// Stand-in for a loaded AppLovin MAX ad (com.applovin.mediation), which this build cannot have:
// a plain value naming the ad unit that issued it, the network that served it, that network's
// placement, the revenue it paid and the placement it was shown under.
package com.applovin.mediation;

public final class MaxAd {

    private final String adUnitId;
    private final String networkName;
    private final String networkPlacement;
    private final double revenue;
    private final String placement;

    public MaxAd(String adUnitId, String networkName, String networkPlacement, double revenue, String placement) {
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.networkPlacement = networkPlacement;
        this.revenue = revenue;
        this.placement = placement;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacement() {
        return networkPlacement;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getPlacement() {
        return placement;
    }
}
