// Stand-in for the AppLovin MAX rewarded ad listener (com.applovin.mediation), which this build cannot have.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
