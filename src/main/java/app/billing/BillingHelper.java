/*
 * Holds shared Google Play Billing logic for subclasses that own the BillingClient connection and
 * the purchase flow. Cached ProductDetails in productDetailsMap drive every price, currency and
 * type lookup, with subscriptionSkus as the type fallback for ids that are not cached.
 * handlePurchases takes a BillingResult and a purchase list and sends each completed purchase to
 * the listeners and to Analytics revenue events, using handledAccounts so a subscription account
 * is reported once. The pending fields record the purchase in flight so that failures and one-time
 * revenue events can be attributed, and resetPending clears them once a failure or a completed
 * purchase has been reported.
 */
package app.billing;

import app.util.Logger;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import decoder.StringDecoder;
import billing.Analytics;

public abstract class BillingHelper {

    /**
     * Tag for every Logger call in this class, taken from StringDecoder once when the instance is
     * built.
     */
    protected final String logTag = StringDecoder.decryptor.decrypt("", "");
    /**
     * Lets handlePurchases send the next failure to Analytics; the failure path turns it back off,
     * so each time it is set, at most one failure is logged.
     */
    protected boolean loggingEnabled = false;
    protected ProductIdsListener updateListener;
    protected PurchaseListener purchaseListener;
    protected BillingClient billingClient;

    protected final Set<String> inAppSkus = new HashSet<>();
    protected final Set<String> subscriptionSkus = new HashSet<>();

    protected final Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    /**
     * Account id, parsed from the purchase's profile JSON, mapped to whether its subscription was
     * already reported; an absent key or false both mean not yet handled.
     */
    protected final Map<Long, Boolean> handledAccounts = new HashMap<>();

    /**
     * Describes the purchase in flight; -1 and null mean none, and resetPending restores exactly
     * these values.
     */
    protected String pendingSku = null;
    protected long pendingId = -1;
    protected String pendingBasePlanId = null;
    protected String pendingOfferId = null;

    /**
     * Left to the subclass; receives the product type and the ids loaded for it.
     */
    public abstract void onSkuDetailsLoaded(String productType, Set<String> productIds);

    /**
     * Only the first product of the purchase is used; unlike getSafeProductId, an empty-string id
     * is returned as is.
     */
    public String getProductId(Purchase purchase) {
        List<String> productIds = purchase.getProducts();
        if (!productIds.isEmpty()) {
            return productIds.get(0);
        }
        return null;
    }

    public long getPriceAmountMicros(String productId) {
        // Every reader locks productDetailsMap; the nested isSubscription call takes the same
        // monitor again, which Java's reentrant locks allow.
        synchronized (productDetailsMap) {
            if(productDetailsMap.containsKey(productId)){
                ProductDetails productDetails = productDetailsMap.get(productId);
                if (productDetails != null) {
                    if (!isSubscription(productId)) {
                        // One-time products without offer details give 0 rather than throwing.
                        return productDetails.getOneTimePurchaseOfferDetails() == null ? 0 : productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                    } else {
                        // For subscriptions this reads the first phase of the first offer, often
                        // an intro price, whereas getPriceMicros reads the last phase.
                        List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
                        if (offerDetails != null && offerDetails.size() > 0) {
                            List<ProductDetails.PricingPhase> phases = offerDetails.get(0).getPricingPhases().getPricingPhaseList();
                            if (!phases.isEmpty()) {
                                return phases.get(0).getPriceAmountMicros();
                            }
                        }
                    }
                }
            }
            return 0;
        }
    }

    public boolean isSubscription(String productId) {
        synchronized (productDetailsMap) {
            if(productDetailsMap.containsKey(productId)) {
                // A cached product's own type wins over the subscriptionSkus set, which is only
                // consulted for ids with no cached details.
                return TextUtils.equals(productDetailsMap.get(productId).getProductType(), StringDecoder.decryptor.decrypt("", ""));
            }
            return subscriptionSkus.contains(productId);
        }
    }

    public String getPriceCurrencyCode(String productId) {
        synchronized (productDetailsMap) {
            if(productDetailsMap.containsKey(productId)){
                ProductDetails productDetails = productDetailsMap.get(productId);
                if (productDetails != null) {
                    if (!isSubscription(productId)) {
                        // Missing data gives an empty string, never null, through every path
                        // below.
                        return productDetails.getOneTimePurchaseOfferDetails() == null ? "" : productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                    } else {
                        List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
                        if (offerDetails != null && offerDetails.size() > 0) {
                            List<ProductDetails.PricingPhase> phases = offerDetails.get(0).getPricingPhases().getPricingPhaseList();
                            if (!phases.isEmpty()) {
                                return phases.get(0).getPriceCurrencyCode();
                            }
                        }
                    }
                }
            }
            return "";
        }
    }

    // For subscriptions: the last pricing phase of the first offer, else the base plan's first phase
    public String getFormattedPrice(String productId) {
        synchronized (productDetailsMap) {
            if(productDetailsMap.containsKey(productId)) {
                ProductDetails productDetails = productDetailsMap.get(productId);
                if (productDetails != null) {
                    if (!isSubscription(productId)) {
                        return productDetails.getOneTimePurchaseOfferDetails() == null ? "" : productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    } else {
                        List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
                        if (offerDetails != null && offerDetails.size() > 0) {
                            List<ProductDetails.PricingPhase> phases = offerDetails.get(0).getPricingPhases().getPricingPhaseList();
                            if (!phases.isEmpty()) {
                                // Example: phases of a free trial then a monthly price return the
                                // monthly price's text.
                                return phases.get(phases.size() - 1).getFormattedPrice();
                            }
                            // Only reached when the first offer has no phases; an offer with an
                            // empty offer id is taken as the base plan.
                            for (ProductDetails.SubscriptionOfferDetails subscriptionOffer : offerDetails) {
                                if (TextUtils.isEmpty(subscriptionOffer.getOfferId())) {
                                    List<ProductDetails.PricingPhase> basePhases = subscriptionOffer.getPricingPhases().getPricingPhaseList();
                                    if (!basePhases.isEmpty()) {
                                        return basePhases.get(0).getFormattedPrice();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return "";
        }
    }

    /**
     * Counterpart of getFormattedPrice that reads the first phase instead; with a free trial
     * followed by a paid phase this returns the trial's text while getFormattedPrice returns the
     * paid one.
     */
    public String getIntroFormattedPrice(String productId) {
        synchronized (productDetailsMap) {
            if(productDetailsMap.containsKey(productId)) {
                ProductDetails productDetails = productDetailsMap.get(productId);
                if (productDetails != null) {
                    if (!isSubscription(productId)) {
                        return productDetails.getOneTimePurchaseOfferDetails() == null ? "" : productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    } else {
                        List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
                        if (offerDetails != null && offerDetails.size() > 0) {
                            List<ProductDetails.PricingPhase> phases = offerDetails.get(0).getPricingPhases().getPricingPhaseList();
                            if (!phases.isEmpty()) {
                                return phases.get(0).getFormattedPrice();
                            }
                        }
                    }
                }
            }
            return "";
        }
    }

    // With consider set, the highest phase price is returned instead of the last phase's
    public long getPhasePriceMicros(String productId, boolean consider) {
        synchronized (productDetailsMap) {
            if(productDetailsMap.containsKey(productId)) {
                ProductDetails productDetails = productDetailsMap.get(productId);
                if (productDetails != null) {
                    if (!isSubscription(productId)) {
                        return productDetails.getOneTimePurchaseOfferDetails() == null ? 0 : productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                    } else {
                        List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
                        if (offerDetails != null && offerDetails.size() > 0) {
                            List<ProductDetails.PricingPhase> phases = offerDetails.get(0).getPricingPhases().getPricingPhaseList();
                            if (!phases.isEmpty()) {
                                // Example: phases of 990000, 4990000 and 2990000 micros give
                                // 4990000 with consider set and 2990000 without it.
                                if (consider) {
                                    long price = 0;
                                    for (ProductDetails.PricingPhase phase : phases) {
                                        if (phase.getPriceAmountMicros() > price) {
                                            price = phase.getPriceAmountMicros();
                                        }
                                    }
                                    return price;
                                } else {
                                    return phases.get(phases.size() - 1).getPriceAmountMicros();
                                }
                            }
                        }
                        // Fallback to a base-plan offer, with an empty offer id, when the first
                        // offer has no phases.
                        for (ProductDetails.SubscriptionOfferDetails subscriptionOffer : offerDetails) {
                            if (TextUtils.isEmpty(subscriptionOffer.getOfferId())) {
                                List<ProductDetails.PricingPhase> phases = subscriptionOffer.getPricingPhases().getPricingPhaseList();
                                if (!phases.isEmpty()) {
                                    return phases.get(0).getPriceAmountMicros();
                                }
                            }
                        }
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Last-phase price, i.e. the recurring price when an intro phase comes first.
     */
    public long getPriceMicros(String productId) {
        return getPhasePriceMicros(productId, false);
    }

    /**
     * Returns null here; as a protected, non-final method a subclass can supply the offers
     * instead.
     */
    protected JSONArray getSubscriptionOffers(String productId){
        return null;
    }

    abstract void onQueryPurchases(BillingResult billingResult, List<Purchase> list);

    abstract void reconnect();

    /**
     * Only an OK code with a non-null list reaches the per-purchase path; an OK code with a null
     * list is handled as a failure.
     */
    protected void handlePurchases(BillingResult billingResult, List<Purchase> list, boolean restored) {
        final int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(billingResult, purchase, restored);
            }
        } else {
            if (loggingEnabled) {
                @SuppressWarnings("UnnecessaryLocalVariable")
                String jsonObj = Analytics.buildJsonObjectWithId(responseCode, billingResult.getDebugMessage());
                Logger.debug(logTag, jsonObj);
                if (!TextUtils.isEmpty(pendingSku)) {
                    // Prices go to Analytics in currency units, micros divided by one million:
                    // 1990000 becomes 1.99. The first-phase and last-phase prices are both sent,
                    // so an intro offer is told apart from the regular price.
                    Analytics.logEvent(Analytics.channelName, jsonObj, pendingSku, isSubscription(pendingSku) ? StringDecoder.decryptor.decrypt("", "") : StringDecoder.decryptor.decrypt("", ""), pendingId, null, getPriceAmountMicros(pendingSku) / 1000000d, getPriceCurrencyCode(pendingSku), getPriceMicros(pendingSku) / 1000000d, pendingBasePlanId,  pendingOfferId);
                }
            }
            // Cleared even when logging was off, so a later failure is logged only if logging is
            // turned on again.
            loggingEnabled = false;
            resetPending();
            Logger.error(logTag, StringDecoder.decryptor.decrypt("", "") + responseCode);
        }
    }

    private void handlePurchase(BillingResult billingResult, Purchase purchase, boolean restored) {
        // Pending or unspecified purchases are ignored entirely, and the pending fields stay as
        // they are.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        boolean handled;
        if (isSubscriptionPurchase(purchase)) {
            AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
            if (identifiers != null && !TextUtils.isEmpty(identifiers.getObfuscatedAccountId())) {
                // The account id comes from the profile identifier parsed as JSON, not from the
                // account identifier checked just above; parse failure gives -1.
                long accountId = parseProfileId(identifiers.getObfuscatedProfileId());
                handled = handledAccounts.containsKey(accountId) && Boolean.TRUE.equals(handledAccounts.get(accountId));
                if (!TextUtils.isEmpty(getSafeProductId(purchase)) && accountId != -1) {
                    // Revenue is logged only for a purchase made in this flow, not a restored one,
                    // and only the first time for the account; it is then marked as handled.
                    if (!handled && !restored) {
                        Analytics.logEvent(Analytics.revenueEventName, null, getSafeProductId(purchase), StringDecoder.decryptor.decrypt("", ""), accountId, purchase.getOrderId(), getPriceMicros(getSafeProductId(purchase)) / 1000000d, getPriceCurrencyCode(getSafeProductId(purchase)), 0.0d, null, null);
                        handledAccounts.put(accountId, true);
                    }
                    // Pending data is cleared whenever product and account are valid, even if no
                    // revenue was logged.
                    resetPending();
                }
                if (purchaseListener != null) {
                    // The false flag marks the subscription path; this result is sent every time,
                    // while onPurchaseUpdate below is sent only for an account not yet handled.
                    purchaseListener.onPurchaseResult(billingResult, purchase, false);
                    if (!handled) {
                        purchaseListener.onPurchaseUpdate(purchase);
                        handledAccounts.put(accountId, true);
                    }
                }
                Logger.verbose(logTag, StringDecoder.decryptor.decrypt("", "") + purchase.getOriginalJson());
            }
        } else {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseUpdate(purchase);
            }
            Logger.verbose(logTag, StringDecoder.decryptor.decrypt("", "") + purchase.getOriginalJson());
            AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
            if (identifiers != null && !TextUtils.isEmpty(identifiers.getObfuscatedAccountId())) {
                if (purchaseListener != null) {
                    if (!TextUtils.isEmpty(getSafeProductId(purchase))) {
                        // One-time revenue is attributed to pendingId instead of a parsed account
                        // id, so it relies on the pending fields set for this purchase.
                        Analytics.logEvent(Analytics.revenueEventName, null, getSafeProductId(purchase), StringDecoder.decryptor.decrypt("", ""), pendingId, purchase.getOrderId(), getPriceMicros(getSafeProductId(purchase)) / 1000000d, getPriceCurrencyCode(getSafeProductId(purchase)), 0.0d, null, null);
                        resetPending();
                    }
                    purchaseListener.onPurchaseUpdate(purchase);
                    // The true flag marks the one-time path in contrast to the subscription call
                    // above.
                    purchaseListener.onPurchaseResult(billingResult, purchase, true);
                }
                Logger.verbose(logTag, StringDecoder.decryptor.decrypt("", "") + purchase.getOriginalJson());
            }
        }
        @SuppressWarnings("UnnecessaryLocalVariable")
        String message = StringDecoder.decryptor.decrypt("", "") + purchase + StringDecoder.decryptor.decrypt("", "") + purchase.getSignature() + purchase.isAutoRenewing();
        Logger.debug(logTag, message);
    }

    abstract boolean launchPurchaseFlow(Activity activity, String productId, String obfuscatedAccountId, long id, String basePlanId, String offerId);

    private boolean isSubscriptionPurchase(Purchase purchase) {
        List<String> skus = purchase.getProducts();
        // The type follows the first product only; a purchase with no products counts as one-time.
        return !skus.isEmpty() && isSubscription(skus.get(0));
    }

    /**
     * Reads the Analytics.deviceId key that buildProfileJson writes; bad or missing JSON, or a
     * missing key, gives -1.
     */
    private long parseProfileId(String json) {
        long profileId = -1;
        try {
            JSONObject obj = new JSONObject(json);
            profileId = obj.optLong(Analytics.deviceId, -1);
        } catch (Exception ignored) {}
        return profileId;
    }

    protected void resetPending() {
        pendingSku = null;
        pendingId = -1;
        pendingBasePlanId = null;
        pendingOfferId = null;
    }

    protected boolean isSubscriptionSupported(BillingClient billingClient) {
        if (billingClient == null) {
            return false;
        }
        // Supported only if the feature query returns an OK response code; a null client is
        // treated as unsupported.
        return billingClient.isFeatureSupported(StringDecoder.decryptor.decrypt("", "")).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    protected String buildProfileJson(long profileId) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();
            // A zero id is left out, giving an empty JSON object; parseProfileId then reads -1
            // from it.
            if (profileId != 0) {
                jsonObject.put(Analytics.deviceId, profileId);
            }
            result = jsonObject.toString();
        } catch (Exception ignored) {}
        return result;
    }

    /**
     * Stricter than getProductId: a null purchase, no products, or an empty first id all give
     * null.
     */
    protected String getSafeProductId(Purchase purchase) {
        if (purchase == null) {
            return null;
        }
        List<String> skus = purchase.getProducts();
        if (skus.isEmpty()) {
            return null;
        }
        String productId = skus.get(0);
        if (TextUtils.isEmpty(productId)) {
            return null;
        }
        return productId;
    }
}
