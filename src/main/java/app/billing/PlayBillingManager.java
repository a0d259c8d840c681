/*
 * Starts Google Play purchases and loads product details, reporting each step through Analytics.
 * onSkuDetailsLoaded records the given IDs as in-app or subscription, queries their ProductDetails
 * asynchronously, caches them in productDetailsMap keyed by product ID, and passes the returned
 * IDs to updateListener. launchPurchaseFlow depends on that cache being filled: it looks the SKU
 * up, stores pendingSku and pendingId, and hands the details to launchBillingFlow, which opens the
 * Play purchase screen. reconnect and handleQueriedPurchases query owned purchases again and pass
 * them to handlePurchases with an OK result built locally.
 */
package app.billing;

import decoder.StringDecoder;
import app.util.Logger;
import billing.Analytics;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PlayBillingManager extends BillingHelper {

    /**
     * Stores the client and the two listeners in inherited fields; updateListener may be null,
     * since notifyProductDetails checks it before calling.
     */
    public PlayBillingManager(
            BillingClient billingClient,
            PurchaseListener purchaseListener,
            ProductIdsListener updateListener) {
        this.billingClient = billingClient;
        this.purchaseListener = purchaseListener;
        this.updateListener = updateListener;
    }


    @Override
    public boolean launchPurchaseFlow(Activity activity, String sku, String obfuscatedAccountId, long id, String basePlanId, String offerId) {
        // The attempt is logged before the lookup, so even a request for an unknown SKU is
        // recorded ahead of its failure event; the price goes from micros to currency units, e.g.
        // 1990000 micros becomes 1.99.
        String tp = Analytics.trackingPrefix;
        String encoded;
        String key;
        // Chooses the encoded label and its key by product kind before they are decoded for the
        // event.
        if (isSubscription(sku)) {
            encoded = "";
            key = "";
        } else {
            encoded = "";
            key = "";
        }

        Analytics.logEvent(tp, null, sku, StringDecoder.decrypt(encoded, key), id, null,
                getPriceMicros(sku) / 1000000D, getPriceCurrencyCode(sku), 0.0, null, null);

        // The map lock is held across lookup and launch so the details callback in
        // onSkuDetailsLoaded cannot change the entry in between; pendingSku is set before
        // launching because launchBillingFlow and logPurchaseEvent read it.
        synchronized (productDetailsMap) {
            // A SKU whose details were never loaded fails here: the failure event is logged, which
            // also calls resetPending, and false is returned.
            if (!productDetailsMap.containsKey(sku)) {
                String errorMessage = StringDecoder.decrypt("", "");
                logPurchaseEvent(sku, id, false, Analytics.buildJsonObject(errorMessage));
                return false;
            }
            pendingSku = sku;
            pendingId = id;
            return launchBillingFlow(activity, productDetailsMap.get(sku), obfuscatedAccountId, id);
        }
    }


    /**
     * Builds a flow for a single product, tags it with the account ID and a profile string built
     * from userId, and launches it; the return value is true only when the launch call reports OK,
     * not when a purchase completes.
     */
    public boolean launchBillingFlow(Activity activity, ProductDetails productDetails, String obfuscatedAccountId, long userId) {
        // Null details are logged as a failed purchase against pendingSku, which also clears the
        // pending state through logPurchaseEvent.
        if (productDetails == null) {
            String errorMessage = StringDecoder.decrypt("", "");
            logPurchaseEvent(pendingSku, userId, false, Analytics.buildJsonObject(errorMessage));
            return false;
        }

        // When the client is not connected the method returns false without any purchase event, so
        // pendingSku stays as launchPurchaseFlow set it.
        if (!billingClient.isReady()) {
            Logger.verbose(StringDecoder.decrypt("", ""),
                    StringDecoder.decrypt("", ""));
            return false;
        }

        Logger.verbose(StringDecoder.decrypt("", ""),
                StringDecoder.decrypt("", "") + obfuscatedAccountId
                + StringDecoder.decrypt("", "") + userId);

        List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
        BillingFlowParams.ProductDetailsParams productDetailsParamsList =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build();
        params.add(productDetailsParamsList);
        BillingFlowParams flowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(params)
                        .setObfuscatedAccountId(obfuscatedAccountId)
                        .setObfuscatedProfileId(buildProfileJson(userId))
                        .build();

        BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
        // Every response code other than OK counts as failure; the code and debug message are
        // packed into the event's JSON either way.
        boolean isSuccess = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;

        logPurchaseEvent(pendingSku, userId, isSuccess,
                Analytics.buildJsonObjectWithId(billingResult.getResponseCode(), billingResult.getDebugMessage()));

        // Set after every launch attempt that reaches the client, whether it succeeded or not.
        loggingEnabled = true;

        return isSuccess;
    }


    /**
     * Logs a success or failure event for sku, converting the price from micros as
     * launchPurchaseFlow does, and clears the pending purchase on failure; any exception,
     * including one from the price lookup, is printed and not passed to the caller.
     */
    private void logPurchaseEvent(String sku, long id, boolean isSuccess, String errorMessage) {
        try {
            // The event name is picked from Analytics fields by outcome, and the error text is
            // passed only for failures.
            String eventName = isSuccess ? Analytics.extraKey : Analytics.currencyCode;
            String error = isSuccess ? null : errorMessage;
            String encoded;
            String key;
            if (isSubscription(sku)) {
                encoded = "";
                key = "";
            } else {
                encoded = "";
                key = "";
            }

            Analytics.logEvent(eventName, error, sku, StringDecoder.decrypt(encoded, key), id, null,
                    getPriceMicros(sku) / 1000000D, getPriceCurrencyCode(sku), 0.0, null, null);

            if (!isSuccess) {
                resetPending();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onQueryPurchases(BillingResult billingResult, List<Purchase> purchaseList) {
        // Query results are handled with the last flag false, while handleQueriedPurchases passes
        // true.
        handlePurchases(billingResult, purchaseList, false);
    }


    /**
     * Does nothing without a client; otherwise queries owned purchases of one decoded product type
     * and, on OK, forwards copies to handleQueriedPurchases, while other codes are only logged.
     */
    @Override
    void reconnect() {
        if (billingClient == null) {
            return;
        }
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams
                .newBuilder()
                .setProductType(StringDecoder.decrypt("", ""))
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                try {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        List<Purchase> purchases = new ArrayList<>();
                        for (Purchase oldPurchase : list) {
                            // Each purchase is rebuilt from its original JSON and signature; if
                            // one fails to parse, the catch below drops the whole batch.
                            Purchase newPurchase = new Purchase(oldPurchase.getOriginalJson(), oldPurchase.getSignature());
                            purchases.add(newPurchase);
                        }
                        Logger.debug(
                                StringDecoder.decrypt("", ""),
                                StringDecoder.decrypt("", "") + billingResult.getResponseCode()
                                        + StringDecoder.decrypt("", "") + purchases);
                        handleQueriedPurchases(purchases);
                    } else {
                        Logger.debug(StringDecoder.decrypt("", ""),
                                String.format(StringDecoder.decrypt("", ""), billingResult.getResponseCode(), billingResult.getDebugMessage()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Requires a connected client, otherwise the list is dropped after a log line; an OK result is
     * built here because handlePurchases takes one alongside the list.
     */
    public void handleQueriedPurchases(List<Purchase> purchasesList) {
        if (billingClient == null || !billingClient.isReady()) {
            Logger.debug(StringDecoder.decrypt("", ""), StringDecoder.decrypt("", ""));
            return;
        }
        Logger.debug(StringDecoder.decrypt("", ""), StringDecoder.decrypt("", ""));
        BillingResult billingResult = BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK)
                .build();
        handlePurchases(billingResult, purchasesList, true);
    }


    /**
     * Copies the set into a list in the set's iteration order; an empty set yields an empty list.
     */
    private List<String> toList(final Set<String> skuSet) {
        Iterator<String> iterator = skuSet.iterator();
        List<String> skuList = new ArrayList<>();
        while (iterator.hasNext()) {
            skuList.add(iterator.next());
        }
        return skuList;
    }


    @Override
    public void onSkuDetailsLoaded(String productType, Set<String> skuSet) {
        // IDs whose type equals the decoded string go to inAppSkus and all others to
        // subscriptionSkus, so any other type string is filed as a subscription.
        if (TextUtils.equals(StringDecoder.decrypt("", ""), productType)) {
            inAppSkus.addAll(skuSet);
        } else {
            subscriptionSkus.addAll(skuSet);
        }

        // Built but not used; product details are queried below.
        List<String> list = toList(skuSet);
        SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder()
                .setSkusList(list)
                .setType(productType);

        // One Product entry per SKU, all with the given type, so details for every SKU are
        // requested in a single query.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String skuProduct : skuSet) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skuProduct)
                    .setProductType(productType)
                    .build();
            productList.add(product);
        }

        QueryProductDetailsParams queryParam = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryParam, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(
                    BillingResult billingResult,
                    QueryProductDetailsResult queryProductDetailsResult) {
                // Details are cached only on OK with a non-null list; a later entry with the same
                // product ID replaces the earlier one.
                List<ProductDetails> productList = queryProductDetailsResult.getProductDetailsList();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && productList != null) {
                    synchronized (productDetailsMap) {
                        for (ProductDetails productDetails : productList) {
                            Logger.debug(StringDecoder.decrypt("", ""),
                                    StringDecoder.decrypt("", "") + productDetails);
                            productDetailsMap.put(productDetails.getProductId(), productDetails);
                        }
                    }
                }

                // Called whatever the response code; notifyProductDetails itself ignores non-OK
                // results.
                notifyProductDetails(billingResult, productType, productList);
            }
        });

    }


    /**
     * Reports only on OK: an empty list returns silently, otherwise the product IDs are copied in
     * list order, e.g. details for ids a and b give [a, b].
     */
    private void notifyProductDetails(BillingResult billingResult, String skuType, List<ProductDetails> skuDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (skuDetailsList.isEmpty()) {
                return;
            }
            // isInapp is true only when skuType equals the decoded type string.
            boolean isInapp = StringDecoder.decrypt("", "").equals(skuType);
            String[] productIds = new String[skuDetailsList.size()];

            for (int i = 0; i < skuDetailsList.size(); i++) {
                productIds[i] = skuDetailsList.get(i).getProductId();
            }

            if (updateListener != null) {
                updateListener.onResult(billingResult, isInapp, productIds);
            }
        }
    }
}
