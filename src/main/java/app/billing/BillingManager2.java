/*
 * Wraps a Google Play BillingClient to load product details, expose subscription offers as JSON,
 * start purchase flows and replay owned purchases. onSkuDetailsLoaded records product ids in the
 * subscription or in-app set, queries their details asynchronously, caches them in
 * productDetailsMap and reports the ids to the ProductIdsListener. launchPurchaseFlow reads that
 * cache, stores the pending purchase fields, picks an offer token and opens the Play flow. Each
 * outcome goes through logPurchaseEvent, which clears the pending state when a launch fails.
 * reconnect and onQueryPurchases pass purchase query results on to handlePurchases, and every read
 * or write of productDetailsMap here synchronizes on the map itself.
 */
package app.billing;

import app.util.AppUtils;
import app.util.Logger;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import decoder.StringDecoder;
import billing.Analytics;

/**
 * Fields such as billingClient, productDetailsMap, the SKU sets and the pending purchase fields
 * are inherited from BillingHelper; this subclass supplies the Play Billing calls that fill and
 * use them.
 */
public class BillingManager2 extends BillingHelper {

    /**
     * Only stores the client and both listeners; no connection is started here, which is why later
     * methods check billingClient.isReady() before querying or launching.
     */
    public BillingManager2(BillingClient billingClient, PurchaseListener listener, ProductIdsListener productIdsListener) {

        this.billingClient = billingClient;
        this.purchaseListener = listener;
        this.updateListener = productIdsListener;

    }

    /**
     * Parses value as a JSON object and reads the long under the key held in Analytics.deviceId,
     * returning 0 when that key is absent or the text is not valid JSON.
     */
    private long parseLong(String value) {

        try {

            return new JSONObject(value).optLong(Analytics.deviceId, 0);

        } catch (Exception e) {
        }

        return 0;

    }

    /**
     * Returns null when the id is not cached, is not a subscription, has an empty offer list or
     * building the JSON throws; otherwise returns one object per offer.
     */
    @Override
    public JSONArray getSubscriptionOffers(String id) {

        synchronized (productDetailsMap) {

            if (productDetailsMap.containsKey(id)) {

                ProductDetails productDetails = productDetailsMap.get(id);

                if (productDetails != null) {

                    if (!isSubscription(id)) {

                        return null;

                    }

                    List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();

                    JSONArray jsonArray = new JSONArray();

                    if (offerDetailsList != null) {

                        try {

                            if (offerDetailsList.size() <= 0) {

                                return null;

                            }

                            for (ProductDetails.SubscriptionOfferDetails offerDetails : offerDetailsList) {

                                String offerId = offerDetails.getOfferId();

                                JSONObject offerObject = new JSONObject();

                                offerObject.put(StringDecoder.StringDecryptor.decrypt("", ""), offerDetails.getBasePlanId());
                                offerObject.put(StringDecoder.StringDecryptor.decrypt("", ""), offerId);
                                offerObject.put(StringDecoder.StringDecryptor.decrypt("", ""), offerDetails.getOfferToken());

                                List<ProductDetails.PricingPhase> pricePhases = offerDetails.getPricingPhases().getPricingPhaseList();

                                // Pricing phases come in order, so the last entry is the recurring
                                // price and the first is the earliest phase; with a single phase
                                // both variables refer to the same entry.
                                ProductDetails.PricingPhase finalPricePhase = pricePhases.get(pricePhases.size() - 1);

                                if (pricePhases.size() > 0) {

                                    ProductDetails.PricingPhase basePricePhase = pricePhases.get(0);

                                    // Amounts are in micros, so 4990000 here means 4.99 in the
                                    // currency code stored with the base phase.
                                    offerObject.put(StringDecoder.StringDecryptor.decrypt("", ""), finalPricePhase.getPriceAmountMicros());
                                    offerObject.put(StringDecoder.StringDecryptor.decrypt("", ""), finalPricePhase.getFormattedPrice());
                                    offerObject.put(StringDecoder.StringDecryptor.decrypt("", ""), basePricePhase.getPriceAmountMicros());
                                    offerObject.put(StringDecoder.StringDecryptor.decrypt("", ""), basePricePhase.getFormattedPrice());
                                    offerObject.put(StringDecoder.StringDecryptor.decrypt("", ""), basePricePhase.getPriceCurrencyCode());

                                }

                                jsonArray.put(offerObject);

                            }

                            return jsonArray;

                        } catch (Exception e) {

                            AppUtils.logException(e);

                        }

                    }
                }
            }
        }

        return null;

    }

    //Product flow
    @Override
    public boolean launchPurchaseFlow(Activity activity, String id, String obfuscatedAccountId, long userId, String basePlanId, String offerId) {

        // Logged before any check, so every attempt is recorded even for an unknown id; prices are
        // divided by 1,000,000 to turn micros into units, e.g. 2990000 becomes 2.99.
        Analytics.logEvent(
                Analytics.trackingPrefix,
                null,
                id,
                (isSubscription(id) ? StringDecoder.StringDecryptor.decrypt("", "") : StringDecoder.StringDecryptor.decrypt("", "")),
                userId,
                null,
                getPriceAmountMicros(id) / 1000000d,
                getPriceCurrencyCode(id),
                getPriceMicros(id) / 1000000d,
                basePlanId,
                offerId);

        // Holding the map lock keeps the lookup and the launch consistent with details being
        // stored by the query callback.
        synchronized (productDetailsMap) {

            // An id that onSkuDetailsLoaded never loaded fails here; logPurchaseEvent records the
            // failure and also resets the pending fields.
            if (!productDetailsMap.containsKey(id)) {

                logPurchaseEvent(
                        id,
                        userId,
                        false,
                        Analytics.buildJsonObject(StringDecoder.StringDecryptor.decrypt("", "")),
                        basePlanId,
                        offerId
                );

                return false;

            }

            // Set before the launch so they are in place while the flow runs; logPurchaseEvent
            // clears them again through resetPending whenever the launch is not successful.
            pendingSku = id;
            pendingId = userId;
            pendingBasePlanId = basePlanId;
            pendingOfferId = offerId;
            return launchBillingFlow(activity, id, productDetailsMap.get(id), obfuscatedAccountId, userId, basePlanId, offerId);

        }
    }

    /**
     * Returns false without launching for null details or a client that is not ready; the
     * not-ready path only logs and does not call logPurchaseEvent, so the pending fields stay set.
     */
    private boolean launchBillingFlow(Activity activity, String id, ProductDetails productDetails, String obfuscatedAccountId, long userId, String basePlanId, String offerId) {

        if (productDetails == null) {

            logPurchaseEvent(
                    id,
                    userId,
                    false,
                    Analytics.buildJsonObject(StringDecoder.StringDecryptor.decrypt("", "")),
                    basePlanId,
                    offerId
            );

            return false;

        }

        if (!billingClient.isReady()) {

            Logger.verbose(StringDecoder.StringDecryptor.decrypt("", ""),
                    StringDecoder.StringDecryptor.decrypt("", ""));

            return false;

        }

        Logger.verbose(

                StringDecoder.StringDecryptor.decrypt("", ""),
                StringDecoder.StringDecryptor.decrypt("", "") + obfuscatedAccountId + StringDecoder.StringDecryptor.decrypt("", "") + userId
        );

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

        if (isSubscription(id)) {

            List<ProductDetails.SubscriptionOfferDetails> offerList = productDetails.getSubscriptionOfferDetails();

            // Prefer the matching base plan and offer, then the base plan without an offer, then the first offer
            if (offerList != null && offerList.size() > 0) {

                // First pass needs the same base plan and either both offer ids empty or equal;
                // e.g. basePlanId "monthly" with an empty offerId picks the monthly entry that has
                // no offer id, and TextUtils.equals treats two nulls as equal.
                for (ProductDetails.SubscriptionOfferDetails offer : offerList) {

                    if (!TextUtils.equals(offer.getBasePlanId(), basePlanId)) {

                        continue;

                    }

                    if ((TextUtils.isEmpty(offer.getOfferId()) && TextUtils.isEmpty(offerId)) || TextUtils.equals(offer.getOfferId(), offerId)) {

                        productDetailsParamsList.add(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        .setOfferToken(offer.getOfferToken())
                                        .build()
                        );

                        break;

                    }

                }

                // When the requested offer id was not found, fall back to the plain offer of the
                // same base plan.
                if (productDetailsParamsList.isEmpty()) {

                    for (ProductDetails.SubscriptionOfferDetails offer : offerList) {

                        if (!TextUtils.equals(offer.getBasePlanId(), basePlanId)) {

                            continue;

                        }

                        if (TextUtils.isEmpty(offer.getOfferId())) {

                            productDetailsParamsList.add(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .setOfferToken(offer.getOfferToken())
                                            .build()
                            );

                            break;

                        }

                    }

                }

                // Last resort takes the first offer listed for the product, whatever its base
                // plan.
                if (productDetailsParamsList.isEmpty()) {

                    productDetailsParamsList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                                    .build()
                    );

                }

            }

        } else {

            // In-app products are launched without an offer token.
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );

        }

        // The list can only be empty here for a subscription whose offer list was null or empty.
        if (productDetailsParamsList.isEmpty()) {

            Logger.verbose(StringDecoder.StringDecryptor.decrypt("", ""),
                    StringDecoder.StringDecryptor.decrypt("", ""));
            return false;

        }

        // The account id is passed as given, while the profile id carries the JSON built from
        // userId.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(obfuscatedAccountId)
                .setObfuscatedProfileId(buildProfileJson(userId))
                .build();

        BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);

        // OK only means the Play purchase screen opened; the purchase outcome itself arrives later
        // through the client's purchase update listener.
        boolean launched = result.getResponseCode() == BillingClient.BillingResponseCode.OK;

        // The response code and debug message are passed along, but logPurchaseEvent only keeps
        // them when the launch failed.
        logPurchaseEvent(
                id,
                userId,
                launched,
                Analytics.buildJsonObjectWithId(result.getResponseCode(), result.getDebugMessage()),
                basePlanId,
                offerId
        );

        // Set after every attempt that reached the client, whether or not the launch succeeded.
        loggingEnabled = true;

        return launched;

    }

    /**
     * Success logs under Analytics.extraKey with no JSON, failure logs under
     * Analytics.currencyCode with the given JSON and then resets the pending purchase; any
     * exception is printed and swallowed, so logging cannot break the purchase path.
     */
    public void logPurchaseEvent(String id, long userId, boolean launched, String jsonObject, String basePlanId, String offerId) {

        try {

            String eventName = launched ? Analytics.extraKey : Analytics.currencyCode;
            String jsonString = launched ? null : jsonObject;

            Analytics.logEvent(
                    eventName,
                    jsonString,
                    id,
                    (isSubscription(id) ? StringDecoder.StringDecryptor.decrypt("", "") : StringDecoder.StringDecryptor.decrypt("", "")),
                    userId,
                    null,
                    getPriceAmountMicros(id) / 1000000d,
                    getPriceCurrencyCode(id),
                    getPriceMicros(id) / 1000000d,
                    basePlanId,
                    offerId);

            if (!launched) {
                resetPending();
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Queries owned purchases for the product type held in the decrypted string and hands a
     * non-empty OK result to handlePurchases(List), which treats it as a successful result.
     */
    @Override
    void reconnect() {
        if (billingClient == null) {
            Logger.verbose(StringDecoder.StringDecryptor.decrypt("", ""),
                    StringDecoder.StringDecryptor.decrypt("", ""));

            return;
        }

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(StringDecoder.StringDecryptor.decrypt("", "")).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        try {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // An empty owned list is only logged and nothing is handed on.
                                if (list.isEmpty()) {
                                    Logger.debug(StringDecoder.StringDecryptor.decrypt("", ""),
                                            StringDecoder.StringDecryptor.decrypt("", ""));
                                    return;
                                }
                                List<Purchase> purchaseList = new ArrayList<>();
                                for (Purchase purchase : list) {
                                    // Each purchase is rebuilt from its original JSON and
                                    // signature; a JSON error from that constructor lands in the
                                    // catch below and drops the whole batch.
                                    purchaseList.add(new Purchase(purchase.getOriginalJson(), purchase.getSignature()));
                                }
                                Logger.debug(StringDecoder.StringDecryptor.decrypt("", ""),
                                        StringDecoder.StringDecryptor.decrypt("", "") + billingResult + StringDecoder.StringDecryptor.decrypt("", "") + list);
                                handlePurchases(purchaseList);
                            } else {
                                Logger.debug(StringDecoder.StringDecryptor.decrypt("", ""),
                                        String.format(StringDecoder.StringDecryptor.decrypt("", ""),
                                                billingResult.getResponseCode(), billingResult.getDebugMessage()));
                            }
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                    }
                });
    }

    /**
     * Wraps the list in a synthesized OK BillingResult and calls the three-argument overload with
     * true, whereas onQueryPurchases passes the real result with false.
     */
    public void handlePurchases(List<Purchase> purchaseList) {
        if (billingClient == null) {
            Logger.debug(StringDecoder.StringDecryptor.decrypt("", ""),
                    StringDecoder.StringDecryptor.decrypt("", ""));
            return;
        }

        Logger.debug(StringDecoder.StringDecryptor.decrypt("", ""),
                StringDecoder.StringDecryptor.decrypt("", ""));

        BillingResult billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        handlePurchases(billingResult, purchaseList, true);
    }

    @Override
    public void onQueryPurchases(BillingResult billingResult, List<Purchase> list) {

        handlePurchases(billingResult, list, false);

    }

    /**
     * Returns before registering any ids when the client is missing or not ready, so those ids are
     * not added to either SKU set.
     */
    @Override
    public void onSkuDetailsLoaded(
            String productType, Set<String> productIdSet) {

        if (billingClient == null || !billingClient.isReady()) {

            Logger.verbose(StringDecoder.StringDecryptor.decrypt("", ""),
                    StringDecoder.StringDecryptor.decrypt("", ""));

            return;

        }

        // The type string decides the set: a match puts the ids in subscriptionSkus, anything else
        // in inAppSkus.
        if (StringDecoder.StringDecryptor.decrypt("", "").equals(productType)) {

            subscriptionSkus.addAll(productIdSet);

        } else {

            inAppSkus.addAll(productIdSet);

        }

        // Ids are registered before this check, so an empty set registers nothing and skips the
        // query.
        if (productIdSet.isEmpty()) {
            return;
        }

        // Every id gets the same product type, so one query covers exactly one type.
        List<QueryProductDetailsParams.Product> paramsList = new ArrayList<>();

        for (String productId : productIdSet) {

            paramsList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(productType)
                            .build());

        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(paramsList).build();

        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {

                // The list is read before the response code is checked; the map is only updated on
                // OK, but notifyProductDetails runs either way and checks the code itself.
                List<ProductDetails> list = queryProductDetailsResult.getProductDetailsList();

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    synchronized (productDetailsMap) {

                        for (ProductDetails productDetails : list) {

                            Logger.debug(

                                    StringDecoder.StringDecryptor.decrypt("", ""),
                                    StringDecoder.StringDecryptor.decrypt("", "") + productDetails
                            );

                            // Keyed by product id, so a later response replaces earlier details
                            // for the same id.
                            productDetailsMap.put(productDetails.getProductId(), productDetails);

                        }

                    }

                }

                notifyProductDetails(billingResult, productType, list);

            }
        });

    }

    /**
     * Reports ids only for an OK, non-empty result, comparing type with the same string used in
     * onSkuDetailsLoaded to set the subscriptions flag.
     */
    private void notifyProductDetails(BillingResult billingResult, String type, List<ProductDetails> list) {

        final boolean subscriptions = StringDecoder.StringDecryptor.decrypt("", "").equals(type);

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {

            return;

        }

        if (list.isEmpty()) {

            return;

        }

        // The array keeps the response order, e.g. two details give a two-element array with their
        // ids in the same positions.
        final String[] productIdsArray = new String[list.size()];

        for (int i = 0; i < list.size(); i++) {

            ProductDetails productDetails = list.get(i);

            productIdsArray[i] = productDetails.getProductId();

        }

        // With no listener the details stay cached but nobody is notified.
        if (updateListener != null) {

            updateListener.onResult(
                    billingResult,
                    subscriptions,
                    productIdsArray
            );

        }

    }

}
