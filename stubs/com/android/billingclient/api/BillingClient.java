// Stand-in for the Play billing client (com.android.billingclient.api), which this build cannot have:
// there is no Play store here, and it answers UNPAID. Every answer is posted to the main thread.
// It connects OK and reports features supported; product details are built from the ids asked for
// (id and type echoed, no one-time offer, one subscription offer with basePlanId = offerToken = id,
// no offerId, one pricing phase of 0 micros with "" price and currency); a purchase flow returns OK
// and then tells the purchases-updated listener USER_CANCELED with no purchases; owned purchases
// are none.
// For tests only (nothing in the app calls these):
//   setTestPrice(String productId, long priceAmountMicros, String formattedPrice, String currencyCode)
//       - that product's details carry this price (one-time offer and subscription phase);
//   queuePurchase(Purchase purchase) - the next purchase flow answers OK with this purchase, which is
//       owned afterwards (queryPurchasesAsync lists it for the product type the flow was launched with);
//   setTestFeaturesSupported(boolean supported) - false makes isFeatureSupported answer FEATURE_NOT_SUPPORTED;
//   resetForTests() - clears prices, queued and owned purchases, and supports features again.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    private static final Map<String, ProductDetails.PricingPhase> testPrices = new HashMap<>();
    private static final LinkedList<Purchase> queuedPurchases = new LinkedList<>();
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static final List<String> ownedTypes = new ArrayList<>();
    private static boolean featuresSupported = true;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public BillingResult isFeatureSupported(String feature) {
        synchronized (BillingClient.class) {
            return result(featuresSupported ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
        }
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> detailsList = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            detailsList.add(details(product.getProductId(), product.getProductType()));
        }
        handler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK),
                new QueryProductDetailsResult(detailsList)));
    }

    private static ProductDetails details(String productId, String productType) {
        ProductDetails.PricingPhase price;
        synchronized (BillingClient.class) {
            price = testPrices.get(productId);
        }
        ProductDetails.OneTimePurchaseOfferDetails oneTime = null;
        if (price == null) {
            price = new ProductDetails.PricingPhase(0, "", "");
        } else {
            oneTime = new ProductDetails.OneTimePurchaseOfferDetails(price.getPriceAmountMicros(),
                    price.getFormattedPrice(), price.getPriceCurrencyCode());
        }
        ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails(productId, null,
                productId, new ProductDetails.PricingPhases(Collections.singletonList(price)));
        List<ProductDetails.SubscriptionOfferDetails> offers = new ArrayList<>();
        offers.add(offer);
        return new ProductDetails(productId, productType, oneTime, offers);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> owned = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (int i = 0; i < ownedPurchases.size(); i++) {
                if (Objects.equals(ownedTypes.get(i), params.getProductType())) {
                    owned.add(ownedPurchases.get(i));
                }
            }
        }
        handler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = queuedPurchases.poll();
            if (purchase != null) {
                List<BillingFlowParams.ProductDetailsParams> products = params.getProductDetailsParamsList();
                ProductDetails details = products.isEmpty() ? null : products.get(0).getProductDetails();
                ownedPurchases.add(purchase);
                ownedTypes.add(details == null ? null : details.getProductType());
            }
        }
        handler.post(() -> {
            if (purchasesUpdatedListener == null) {
                return;
            }
            if (purchase != null) {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    // For tests only.
    public static synchronized void setTestPrice(String productId, long priceAmountMicros, String formattedPrice, String currencyCode) {
        testPrices.put(productId, new ProductDetails.PricingPhase(priceAmountMicros, formattedPrice, currencyCode));
    }

    // For tests only.
    public static synchronized void queuePurchase(Purchase purchase) {
        queuedPurchases.add(purchase);
    }

    // For tests only.
    public static synchronized void setTestFeaturesSupported(boolean supported) {
        featuresSupported = supported;
    }

    // For tests only.
    public static synchronized void resetForTests() {
        testPrices.clear();
        queuedPurchases.clear();
        ownedPurchases.clear();
        ownedTypes.clear();
        featuresSupported = true;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;

        private Builder() {
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            this.pendingPurchasesParams = params;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
