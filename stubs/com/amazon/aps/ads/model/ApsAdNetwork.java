// Stand-in for the Amazon APS ad network names (com.amazon.aps.ads.model), which this build cannot
// have: only the MAX mediation the app names.
package com.amazon.aps.ads.model;

public enum ApsAdNetwork {
    MAX
}
