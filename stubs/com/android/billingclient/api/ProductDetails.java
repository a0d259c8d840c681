// Stand-in for the Play billing client's product details (com.android.billingclient.api), which this
// build cannot have: a product id and type with its one-time offer (may be null) and its subscription
// offers, each with its pricing phases. BillingClient builds them from the ids asked for.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Only this package can build this stub, from separate values, and it lacks the name, title and
 * description that the library's ProductDetails also answers.
 */
public final class ProductDetails {

    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    ProductDetails(String productId, String productType, OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails,
                   List<SubscriptionOfferDetails> subscriptionOfferDetails) {
        this.productId = productId;
        this.productType = productType;
        this.oneTimePurchaseOfferDetails = oneTimePurchaseOfferDetails;
        this.subscriptionOfferDetails = subscriptionOfferDetails;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + productId + ", productType=" + productType
                + ", oneTimePurchaseOfferDetails=" + oneTimePurchaseOfferDetails
                + ", subscriptionOfferDetails=" + subscriptionOfferDetails + "}";
    }

    // A price as the one-time offer and each pricing phase carry it.
    abstract static class Price {
        private final long priceAmountMicros;
        private final String formattedPrice;
        private final String priceCurrencyCode;

        Price(long priceAmountMicros, String formattedPrice, String priceCurrencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.formattedPrice = formattedPrice;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{" + priceAmountMicros + " " + priceCurrencyCode + "}";
        }
    }

    public static final class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(long priceAmountMicros, String formattedPrice, String priceCurrencyCode) {
            super(priceAmountMicros, formattedPrice, priceCurrencyCode);
        }
    }

    /**
     * This stub has no getOfferTags, which the library's subscription offer provides.
     */
    public static final class SubscriptionOfferDetails {
        private final String basePlanId;
        private final String offerId;
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String basePlanId, String offerId, String offerToken, PricingPhases pricingPhases) {
            this.basePlanId = basePlanId;
            this.offerId = offerId;
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getBasePlanId() {
            return basePlanId;
        }

        public String getOfferId() {
            return offerId;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }

        @Override
        public String toString() {
            return "SubscriptionOfferDetails{basePlanId=" + basePlanId + ", offerId=" + offerId
                    + ", phases=" + pricingPhases.getPricingPhaseList() + "}";
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = new ArrayList<>(pricingPhaseList);
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    /**
     * Carries only a price in this stub, while the library's pricing phase also gives the billing
     * period, billing cycle count and recurrence mode.
     */
    public static final class PricingPhase extends Price {
        PricingPhase(long priceAmountMicros, String formattedPrice, String priceCurrencyCode) {
            super(priceAmountMicros, formattedPrice, priceCurrencyCode);
        }
    }
}
