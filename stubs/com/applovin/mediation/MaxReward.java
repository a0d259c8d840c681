// Stand-in for the AppLovin MAX reward type (com.applovin.mediation), which this build cannot have:
// what a rewarded ad hands onUserRewarded. The app only receives it.
package com.applovin.mediation;

public final class MaxReward {
    public MaxReward() {
    }
}
