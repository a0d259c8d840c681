// Stand-in for the AppLovin MAX terms and privacy policy flow settings (com.applovin.sdk), which this
// build cannot have: it records whether the flow is enabled and the privacy policy address.
package com.applovin.sdk;

import android.net.Uri;

public final class AppLovinTermsAndPrivacyPolicyFlowSettings {

    private boolean enabled;
    private Uri privacyPolicyUri;

    AppLovinTermsAndPrivacyPolicyFlowSettings() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPrivacyPolicyUri(Uri privacyPolicyUri) {
        this.privacyPolicyUri = privacyPolicyUri;
    }

    public Uri getPrivacyPolicyUri() {
        return privacyPolicyUri;
    }
}
