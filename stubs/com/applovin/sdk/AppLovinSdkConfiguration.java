// Stand-in for the AppLovin MAX SDK configuration type (com.applovin.sdk), which this build cannot have:
// it is what AppLovinSdk hands the initialization listener. The app only receives it.
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
