// Stand-in for the AppLovin MAX SDK settings (com.applovin.sdk), which this build cannot have:
// it records the extra parameters, the user id and the terms-flow settings it is given; it has no log.
package com.applovin.sdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AppLovinSdkSettings {

    private final AppLovinTermsAndPrivacyPolicyFlowSettings termsAndPrivacyPolicyFlowSettings =
            new AppLovinTermsAndPrivacyPolicyFlowSettings();
    private final Map<String, String> extraParameters = new HashMap<>();
    private String userIdentifier;

    AppLovinSdkSettings() {
    }

    public void setVerboseLogging(boolean verboseLogging) {
    }

    public AppLovinTermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return termsAndPrivacyPolicyFlowSettings;
    }

    public synchronized void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public synchronized Map<String, String> getExtraParameters() {
        return Collections.unmodifiableMap(new HashMap<>(extraParameters));
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }
}
