// Stand-in for the old Play billing SKU query builder (com.android.billingclient.api), which this build
// cannot have (the current client no longer has it either): the app fills a builder and never builds
// it, so only the builder is here, keeping the ids and type it is given.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {

    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<String> skusList = new ArrayList<>();
        private String type;

        private Builder() {
        }

        public Builder setSkusList(List<String> skus) {
            skusList.clear();
            skusList.addAll(skus);
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }
    }
}
