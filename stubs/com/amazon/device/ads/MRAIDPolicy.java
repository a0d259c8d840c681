// Stand-in for the Amazon APS MRAID policy (com.amazon.device.ads), which this build cannot have:
// only the policy the app sets.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
