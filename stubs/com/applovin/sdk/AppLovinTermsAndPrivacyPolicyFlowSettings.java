// Stand-in for the AppLovin MAX terms and privacy policy flow settings (com.applovin.sdk), which this
// build cannot have: there is no terms and privacy policy flow to show, so nothing is kept.
package com.applovin.sdk;

import android.net.Uri;

public final class AppLovinTermsAndPrivacyPolicyFlowSettings {

    AppLovinTermsAndPrivacyPolicyFlowSettings() {
    }

    public void setEnabled(boolean enabled) {
    }

    public void setPrivacyPolicyUri(Uri privacyPolicyUri) {
    }
}
