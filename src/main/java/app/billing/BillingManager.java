/*
 * Connects to the Play Billing service through one shared instance and, once setup succeeds,
 * creates a billing helper that handles product queries and purchases. Product ids come from a
 * remote list, which is fetched over HTTP when the remote config listener reports failure. The ids
 * are split into a subscription set and an in-app set and queried through the helper, and the
 * results arrive back through productQueryListener. Purchase callbacks are posted to the main
 * handler, matched against the two sets, priced and posted to HTTP endpoints or analytics.
 * Purchase JSON handed in from outside is recorded in token and order maps keyed by purchase time,
 * so that a later paid-time report can find the matching entry.
 */
package app.billing;

import app.util.AppContextHolder;
import app.util.DeviceUtils;
import app.util.Logger;
import app.util.DeviceInfo;
import app.util.SecurePrefs;

import app.network.HttpRequestManager;
import app.network.RequestCallback;

import app.remote.config.ResultListener;
import app.remote.config.RemoteConfigManager;

import analytics.FacebookAnalytics;

import report.ReportRecord;
import report.ListResponse;
import report.MetricJsonEncoder;
import report.StatJsonEncoder;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONObject;

import bridge.ValueChecker;
import billing.Analytics;
import decoder.StringDecoder;

/**
 * Manages the Play Billing connection, product queries and purchase reporting.
 */
public class BillingManager {
    private final static String TAG = StringDecoder.StringDecryptor.decrypt("", "");
    /**
     * volatile so that the double-checked locking in getInstance never lets another thread see a
     * partly constructed instance.
     */
    private static volatile BillingManager instance = null;
    /**
     * Stays null if building the client threw in the constructor, which is why most methods check
     * it before use.
     */
    private BillingClient billingClient;
    /**
     * Helper created in connectBilling only after setup returns OK; until then most entry points
     * return early without doing anything.
     */
    private BillingHelper billing;
    /**
     * Counts reconnect attempts after a disconnect; it is reset to 0 only by a successful setup
     * and stops scheduling retries once it reaches 5.
     */
    private int retryCount = 0;
    /**
     * Stops overlapping startConnection calls; both setup callbacks clear it so that a later
     * connectBilling can run again.
     */
    private boolean connecting = false;
    /**
     * Product ids taken from the page items of the remote product list; entries accumulate across
     * fetches and are never cleared here.
     */
    private final Set<String> subscriptionSkus = new HashSet<>();
    /**
     * Product ids taken from the list items of the remote product list; accumulates like
     * subscriptionSkus.
     */
    private final Set<String> inAppSkus = new HashSet<>();
    /**
     * Purchase token to purchase-time string, filled by storePurchases; consumePendingOrder looks
     * entries up by time value and removes the one it uses.
     */
    private final Map<String, String> tokenToTime = new HashMap<>();
    /**
     * Order id to purchase-time string; consumePendingOrder reads it, but nothing in this class
     * removes its entries.
     */
    private final Map<String, String> orderToTime = new HashMap<>();
    /**
     * Handed to the helper; the helper's result thread is not assumed, so the work is re-posted to
     * the main handler, where the query flags and the backend calls run.
     */
    private final ProductIdsListener productQueryListener = new ProductIdsListener() {
        @Override
        public void onResult(BillingResult billingResult, boolean isInAppType, String[] skuDetailsJsonArr) {
            DeviceUtils.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // handleProductDetails ignores non-OK results itself, so the log that follows
                    // is the only trace of a failed query.
                    handleProductDetails(billingResult, isInAppType, skuDetailsJsonArr);
                    int statusCode = billingResult.getResponseCode();
                    if (statusCode != BillingClient.BillingResponseCode.OK) {
                        Logger.debug(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", "") + isInAppType + StringDecoder.StringDecryptor.decrypt("", "") + statusCode + StringDecoder.StringDecryptor.decrypt("", "") + billingResult.getDebugMessage());
                    }
                }
            });
        }
    };
    /**
     * Receives purchase callbacks from the helper and re-posts each one to the main handler before
     * touching shared state.
     */
    private final PurchaseListener purchaseHandler = new PurchaseListener() {
        @Override
        public void onPurchaseUpdate(Purchase purchase) {
            DeviceUtils.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The helper can still be missing when the posted runnable runs, so the
                    // callback is dropped rather than failing on null.
                    if (billing == null) {
                        return;
                    }

                    String orderId = null;
                    String productId = null;
                    // If the original JSON does not parse, both ids stay null, and the empty
                    // checks below end the callback.
                    try {
                        JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                        orderId = jsonObject.optString(StringDecoder.StringDecryptor.decrypt("", ""), "");
                        productId = jsonObject.optString(StringDecoder.StringDecryptor.decrypt("", ""), "");
                    } catch (Exception e) {
                        //ignore
                    }
                    if (TextUtils.isEmpty(orderId)) {
                        Logger.error(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", ""));
                        return;
                    }
                    if (TextUtils.isEmpty(productId)) {
                        Logger.error(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", ""));
                        return;
                    }
                    // A product is reported on the first branch only when the helper calls it a
                    // subscription and it is also in the in-app set. On the second branch it only
                    // needs to be in the subscription set. A product found in neither set is not
                    // reported.
                    if (billing.isSubscription(productId) && inAppSkus.contains(productId)) {
                        Logger.verbose(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", ""));
                        StatJsonEncoder statReport = new StatJsonEncoder();
                        StatJsonEncoder.Stat statItem = new StatJsonEncoder.Stat();
                        if (!TextUtils.isEmpty(productId)) {
                            // Converts micros to currency units, for example 4990000 / 1000000d =
                            // 4.99, with the currency code stored alongside it.
                            statItem.amount = billing.getPriceAmountMicros(productId) / 1000000d;
                            statItem.label = billing.getPriceCurrencyCode(productId);
                        }

                        statItem.tag = orderId;

                        statItem.unit = productId;
                        statReport.stat = statItem;
                        // false selects the non-subscription endpoint in verifyToken.
                        verifyToken(false, statReport.toJson());
                    } else if (subscriptionSkus.contains(productId)) {
                        Logger.verbose(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", ""));
                        MetricJsonEncoder.Metric metricItem = new MetricJsonEncoder.Metric();
                        if (!TextUtils.isEmpty(productId)) {
                            metricItem.amount = billing.getPriceAmountMicros(productId) / 1000000d;
                            metricItem.label = billing.getPriceCurrencyCode(productId);
                        }
                        metricItem.tag = orderId;

                        metricItem.unit = productId;

                        MetricJsonEncoder metricReport = new MetricJsonEncoder();
                        metricReport.stat = metricItem;
                        // true selects the subscription endpoint in verifyToken.
                        verifyToken(true, metricReport.toJson());
                    }
                }
            });
        }

        @Override
        public void onPurchaseResult(final BillingResult billingResult, final Purchase purchase, final boolean isInAppType) {
            DeviceUtils.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (billing == null) {
                        return;
                    }
                    handlePurchaseResult(billingResult, purchase, isInAppType);
                }
            });
        }
    };
    /**
     * Only onFailure does any work, and it is the sole path in this class that starts a fetch of
     * the remote product list.
     */
    private ResultListener connectivityListener = new ResultListener() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure() {
            Logger.error(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", ""));
            fetchProductConfig();
        }
    };
    /**
     * The last parsed product list; it stays null until a fetch succeeds, and applyProductConfig
     * does nothing while it is null.
     */
    private ListResponse.PageData productConfig;

    /**
     * Instance field initialisers run before this body, so purchasesUpdatedListener is already set
     * even though it is declared further down. If the build throws, billingClient stays null, and
     * connectBilling then returns at once.
     */
    private BillingManager() {
        try {
            billingClient = BillingClient.newBuilder(AppContextHolder.getInstance().getContext()).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).setListener(purchasesUpdatedListener).build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registering here ties the remote product-list fetch to the first use of getInstance.
        RemoteConfigManager.getInstance().addListener(connectivityListener);
        // Starts the connection right away, so the helper can exist before any product query
        // arrives.
        connectBilling();
    }

    /**
     * Adds the titles from both lists to their sets and then queries details for each set that is
     * not empty. Because the sets are never cleared, a second fetch queries the union of old and
     * new ids.
     */
    private void applyProductConfig() {
        if (productConfig == null) {
            return;
        }
        if (productConfig.pageItems != null && productConfig.pageItems.size() > 0) {
            for (ListResponse.PageItem item : productConfig.pageItems) {
                if (item.detail != null && item.detail.title != null) {
                    subscriptionSkus.add(item.detail.title);
                }
            }
        }
        if (productConfig.listItems != null && productConfig.listItems.size() > 0) {
            for (ListResponse.ListItem item : productConfig.listItems) {
                if (item.detail != null && item.detail.title != null) {
                    inAppSkus.add(item.detail.title);
                }
            }
        }
        // Despite its name, this holds the subscription feature check. It decides which of two
        // product-type strings is passed with each query.
        boolean isConnected = isSubscriptionSupported();
        if (!subscriptionSkus.isEmpty()) {
            queryProductDetails(isConnected ? StringDecoder.StringDecryptor.decrypt("", "") : StringDecoder.StringDecryptor.decrypt("", ""), subscriptionSkus);
        }
        if (!inAppSkus.isEmpty()) {
            queryProductDetails(isConnected ? StringDecoder.StringDecryptor.decrypt("", "") : StringDecoder.StringDecryptor.decrypt("", ""), inAppSkus);
        }
    }

    /**
     * Sends a GET with one fixed header. On success the body is parsed into productConfig and
     * applied at once; on failure only a debug line is logged.
     */
    private void fetchProductConfig() {
        Headers.Builder headerBuilder = new Headers.Builder();
        headerBuilder.add(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", ""));
        Headers headers = headerBuilder.build();
        HttpRequestManager.getInstance().requestGet(headers, new RequestCallback() {
            @Override
            public void onFailure(okhttp3.Request request, int errorCode, String message) {
                Logger.debug(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", "") + message);
            }

            @Override
            public void onSuccess(String responseBody) {
                productConfig = new parser.ListResponseParser().parseResponse(responseBody);
                applyProductConfig();
                Logger.debug(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", "") + responseBody);
            }
        });
    }

    /**
     * Only an OK response code counts as supported; any other code, including a disconnected
     * service, reads as false.
     */
    private boolean isSubscriptionSupported() {
        BillingResult billingResult = billingClient.isFeatureSupported(StringDecoder.StringDecryptor.decrypt("", ""));
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Runs only when the client is ready and then delegates to the helper's reconnect. Otherwise
     * the request is dropped.
     */
    private void queryPurchases() {
        if (billingClient == null || !billingClient.isReady()) {
            return;
        }
        if (billing != null) {
            billing.reconnect();
        }
    }


    /**
     * Fixed type string written into each subscription detail entry by handleProductDetails.
     */
    private String getSubsType() {
        return StringDecoder.StringDecryptor.decrypt("", "");
    }

    /**
     * The first call builds the instance, which also registers the config listener and starts
     * connecting. Later calls return the same object.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fixed type string written into each in-app detail entry by handleProductDetails.
     */
    private String getInAppType() {
        return StringDecoder.StringDecryptor.decrypt("", "");
    }

    public void logBillingStatus() {
        if (billingClient != null) {
            Logger.debug(TAG, StringDecoder.StringDecryptor.decrypt("", ""));
        }
    }

    /**
     * Logs only when a client exists but is not yet ready.
     */
    public void logNotReady() {
        if (billingClient != null && !billingClient.isReady()) {
            Logger.debug(TAG, StringDecoder.StringDecryptor.decrypt("", ""));
        }
    }

    /**
     * True only when the helper exists, the client is ready and both product types have returned
     * an OK, non-empty detail list at least once. Nothing in this class resets those two flags.
     */
    public boolean isBillingReady() {
        boolean isBillingReady = false;
        if (billing != null && billingClient != null) {
            boolean connected = billingClient.isReady();
            boolean mBillingStatus = false;
            if (inAppQueried && subsQueried) {
                mBillingStatus = true;
            }
            if (billing != null && connected && mBillingStatus) {
                isBillingReady = true;
            }
            Logger.verbose(TAG, StringDecoder.StringDecryptor.decrypt("", "") + isBillingReady + StringDecoder.StringDecryptor.decrypt("", "") + connected + StringDecoder.StringDecryptor.decrypt("", "") + inAppQueried + StringDecoder.StringDecryptor.decrypt("", "") + subsQueried);
        }
        return isBillingReady;
    }

    public void reportPurchaseTime(String paidTime) {
        // The paid time must parse as a long; otherwise the NumberFormatException is caught below
        // and nothing is consumed or sent.
        Logger.error(TAG, StringDecoder.StringDecryptor.decrypt("", "") + paidTime);
        if (!TextUtils.isEmpty(paidTime)) {
            try {
                JSONObject queryObject = new JSONObject();
                long time = Long.parseLong(paidTime);
                queryObject.put(StringDecoder.StringDecryptor.decrypt("", ""), time);
                // Runs before the stored-user check, so the local analytics event and the map
                // cleanup happen even when the post below is skipped.
                consumePendingOrder(paidTime);
                long userId = DeviceInfo.getStoredLong();
                String address = DeviceInfo.getStoredAddress();
                // A stored id of -1 or an empty stored address means no registered user, and the
                // report is not posted.
                if (userId == -1 || TextUtils.isEmpty(address)) {
                    Logger.error(TAG, StringDecoder.StringDecryptor.decrypt("", "") + userId + StringDecoder.StringDecryptor.decrypt("", "") + address);
                    return;
                }
                HttpRequestManager.getInstance().postBody(queryObject.toString(), StringDecoder.StringDecryptor.decrypt("", ""), new RequestCallback() {
                    @Override
                    public void onFailure(okhttp3.Request request, int errorCode, String message) {
                        Logger.error(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", "") + errorCode + StringDecoder.StringDecryptor.decrypt("", "") + message);
                    }

                    @Override
                    public void onSuccess(String responseBody) {
                        try {
                            JSONObject responseObject = new JSONObject(responseBody);
                            // optLong returns 0 for a missing key, so a response without an error
                            // code is handled the same way as success.
                            long errorCode = responseObject.optLong(StringDecoder.StringDecryptor.decrypt("", ""));
                            if (errorCode != 0) {
                                String message = responseObject.optString(StringDecoder.StringDecryptor.decrypt("", ""));
                                Logger.error(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", "") + message);
                            } else {
                                Logger.error(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", ""));
                            }
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                });
            }catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * Needs the same stored user id and address as the other posts. The report goes to one of two
     * endpoints, chosen by isSubscription, and the success body is not read.
     */
    private void verifyToken(boolean isSubscription,String report) {
        long userId = DeviceInfo.getStoredLong();
        String address = DeviceInfo.getStoredAddress();
        if (userId == -1 || TextUtils.isEmpty(address)) {
            Logger.error(TAG, StringDecoder.StringDecryptor.decrypt("", "") + userId + StringDecoder.StringDecryptor.decrypt("", "") + address);
            return;

        }
        // Both encoders' toJson results land here; an empty report is logged and not sent.
        if (!TextUtils.isEmpty(report)) {
            HttpRequestManager.getInstance().postBody(report, isSubscription ? StringDecoder.StringDecryptor.decrypt("", "") : StringDecoder.StringDecryptor.decrypt("", ""), new RequestCallback() {
                @Override
                public void onFailure(okhttp3.Request request, int errorCode, String message) {
                    Logger.error(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", "") + errorCode + StringDecoder.StringDecryptor.decrypt("", "") + message);
                }

                @Override
                public void onSuccess(String responseBody) {
                    try {
                        TextUtils.isEmpty(responseBody);
                    } catch (Exception e) {
                        //ignore
                    }
                }
            });
        } else {
            Logger.error(TAG, StringDecoder.StringDecryptor.decrypt("", ""));
        }
    }

    /**
     * Acts only on an OK result with a purchase whose order id is non-empty and starts with a
     * fixed prefix. Any other purchase produces no analytics.
     */
    private void handlePurchaseResult(BillingResult billingResult, Purchase purchase, boolean isInAppType) {
        int statusCode = billingResult.getResponseCode();
        if (statusCode == BillingClient.BillingResponseCode.OK) {
            try {
                if (billing == null) {
                    return;
                }
                if (purchase == null) {
                    return;
                }
                String orderId = purchase.getOrderId();

                if(TextUtils.isEmpty(orderId)) {
                    return;
                }
                if(!orderId.startsWith(StringDecoder.StringDecryptor.decrypt("", ""))) {
                    return;
                }
                // Only the first product of the purchase is priced; an empty list leaves the id as
                // "", and its price then depends on what the helper returns for "".
                List<String> productCodes = purchase.getProducts();
                String productId = "";
                if (!productCodes.isEmpty()) {
                    productId = productCodes.get(0);
                }
                // For example, 2990000 micros gives 2.99, which is then converted to USD from the
                // helper's currency code.
                double price = (double) billing.getPriceMicros(productId) / 1000000;
                double usdAmount = Analytics.convertToUsd(billing.getPriceCurrencyCode(productId), price);
                // A zero price, as for a product the helper has no details for, skips all three
                // analytics calls.
                if(price > 0) {
                    if (!TextUtils.isEmpty(orderId)) {
                        new analytics2.UsageReporter().reportWithFlag(isInAppType, usdAmount, orderId);
                    }

                    new FacebookAnalytics().logPurchase(productId, orderId, billing.getPriceMicros(productId), billing.getPriceCurrencyCode(productId));

                    if (!TextUtils.isEmpty(orderId)) {
                        new analytics2.FirebaseEventLogger().logConditionalEvent(isInAppType, usdAmount);
                    }

                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entries read from the array under a fixed key are stored as in-app purchases; an empty or
     * missing array does nothing.
     */
    public void onPurchasedJson(JSONObject received) {
        if (received != null) {
            JSONArray array = received.optJSONArray(StringDecoder.StringDecryptor.decrypt("", ""));
            if (array != null && array.length() > 0) {
                storePurchases(true, array);
            }
        }
    }

    /**
     * The in-app branch keeps only entries whose state equals PURCHASED; the subscription branch
     * keeps every non-null object. Each kept entry becomes a compact object that is recorded in
     * both time maps and logged, and each branch sends its whole batch to the backend in one call.
     */
    private void storePurchases(boolean isInAppType, JSONArray dataArr) {
        if (dataArr != null && dataArr.length() > 0) {
            JSONArray resultArray = new JSONArray();
            if (isInAppType) {
                for (int i = 0; i < dataArr.length(); i++) {
                    JSONObject obj = dataArr.optJSONObject(i);
                    // optLong gives 0 for a missing state, so entries without one are skipped
                    // here.
                    if (obj != null && obj.optLong(StringDecoder.StringDecryptor.decrypt("", "")) == Purchase.PurchaseState.PURCHASED) {
                        try {
                            JSONObject finalObj = new JSONObject();
                            String token = obj.optString(StringDecoder.StringDecryptor.decrypt("", ""));
                            // A missing time becomes "0"; reportPurchaseTime later matches on this
                            // exact string form.
                            String purchaseTime = obj.optLong(StringDecoder.StringDecryptor.decrypt("", "")) + "";
                            String orderId = obj.optString(StringDecoder.StringDecryptor.decrypt("", ""));
                            JSONObject skuExtraJsonObj = obj.optJSONObject(StringDecoder.StringDecryptor.decrypt("", ""));
                            double price = 0;
                            int index = -1;
                            String ext = "";
                            // The inner try lets a missing extra object fail with a null pointer
                            // without losing the entry. Index is read first, so if only the price
                            // object is missing the index is kept while price stays 0 and ext
                            // stays "".
                            try {
                                JSONObject extraInfo = obj.optJSONObject(StringDecoder.StringDecryptor.decrypt("", ""));
                                index = extraInfo.optInt(StringDecoder.StringDecryptor.decrypt("", ""), -1);
                                price = skuExtraJsonObj.optDouble(StringDecoder.StringDecryptor.decrypt("", ""));
                                ext = skuExtraJsonObj.optString(StringDecoder.StringDecryptor.decrypt("", ""));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finalObj.put(StringDecoder.StringDecryptor.decrypt("", ""), token);
                            finalObj.put(StringDecoder.StringDecryptor.decrypt("", ""), purchaseTime);
                            finalObj.put(StringDecoder.StringDecryptor.decrypt("", ""), orderId);
                            finalObj.put(StringDecoder.StringDecryptor.decrypt("", ""), obj.optString(StringDecoder.StringDecryptor.decrypt("", "")));
                            JSONObject originalJson = obj.optJSONObject(StringDecoder.StringDecryptor.decrypt("", ""));
                            if (originalJson != null) {
                                // NO_WRAP keeps the Base64 text free of line breaks. getBytes uses
                                // the default charset, which is UTF-8 on Android.
                                finalObj.put(StringDecoder.StringDecryptor.decrypt("", ""), Base64.encodeToString(originalJson.toString().getBytes(), Base64.NO_WRAP));
                            }
                            resultArray.put(finalObj);
                            // A repeated token or order id overwrites its earlier time, so only
                            // the latest entry can be matched.
                            tokenToTime.put(token, purchaseTime);
                            orderToTime.put(orderId, purchaseTime);

                            Analytics.logEventWithIndex(Analytics.indexEventName, null, token, StringDecoder.StringDecryptor.decrypt("", ""), obj.optLong(StringDecoder.StringDecryptor.decrypt("", "")), orderId, price, ext, 0, null, null, index);
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                }
                Logger.verbose(TAG, StringDecoder.StringDecryptor.decrypt("", "") + resultArray.length());
                if (resultArray.length() > 0) {
                    // Called only when at least one entry survived the filter, so the backend
                    // never receives an empty batch.
                    backend.sendInAppPurchases(resultArray.toString());
                }
            } else {
                // Unlike the in-app branch, every non-null entry is kept here whatever its
                // purchase state.
                for (int i = 0; i < dataArr.length(); i++) {
                    JSONObject obj = dataArr.optJSONObject(i);
                    if (obj != null) {
                        try {
                            JSONObject finalObj = new JSONObject();
                            String token = obj.optString(StringDecoder.StringDecryptor.decrypt("", ""));
                            String purchaseTime = obj.optLong(StringDecoder.StringDecryptor.decrypt("", "")) + "";
                            String orderId = obj.optString(StringDecoder.StringDecryptor.decrypt("", ""));
                            finalObj.put(StringDecoder.StringDecryptor.decrypt("", ""), token);
                            finalObj.put(StringDecoder.StringDecryptor.decrypt("", ""), purchaseTime);
                            finalObj.put(StringDecoder.StringDecryptor.decrypt("", ""), orderId);
                            // This branch also copies one numeric field from the source entry that
                            // the in-app branch does not.
                            finalObj.put(StringDecoder.StringDecryptor.decrypt("", ""), obj.optLong(StringDecoder.StringDecryptor.decrypt("", "")));
                            finalObj.put(StringDecoder.StringDecryptor.decrypt("", ""), obj.optString(StringDecoder.StringDecryptor.decrypt("", "")));
                            JSONObject skuExtraJsonObj = obj.optJSONObject(StringDecoder.StringDecryptor.decrypt("", ""));
                            double price = 0;
                            int index = -1;
                            String ext = "";
                            try {
                                JSONObject extraInfo = obj.optJSONObject(StringDecoder.StringDecryptor.decrypt("", ""));
                                index = extraInfo.optInt(StringDecoder.StringDecryptor.decrypt("", ""), -1);
                                price = skuExtraJsonObj.optDouble(StringDecoder.StringDecryptor.decrypt("", ""));
                                ext = skuExtraJsonObj.optString(StringDecoder.StringDecryptor.decrypt("", ""));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            JSONObject originalJson = obj.optJSONObject(StringDecoder.StringDecryptor.decrypt("", ""));
                            if (originalJson != null) {
                                finalObj.put(StringDecoder.StringDecryptor.decrypt("", ""), Base64.encodeToString(originalJson.toString().getBytes(), Base64.NO_WRAP));
                            }
                            resultArray.put(finalObj);
                            tokenToTime.put(token, purchaseTime);
                            orderToTime.put(orderId, purchaseTime);

                            Analytics.logEventWithIndex(Analytics.indexEventName, null, token, StringDecoder.StringDecryptor.decrypt("", ""), obj.optLong(StringDecoder.StringDecryptor.decrypt("", "")), orderId, price, ext, 0, null, null, index);
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                }
                Logger.verbose(TAG, StringDecoder.StringDecryptor.decrypt("", "") + resultArray.length());
                if (resultArray.length() > 0) {
                    // The subscription batch goes to a separate backend method from the in-app
                    // batch.
                    backend.sendSubsPurchases(resultArray.toString());
                }
            }
        }
    }

    /**
     * Finds the first order and the first token whose stored time equals the given string. HashMap
     * order is not defined, so when two entries share a time, which one is chosen is not fixed.
     */
    private void consumePendingOrder(String time){
        if(billing == null) {
            return;
        }
        String orderId = "";
        for(Map.Entry<String, String> entry : orderToTime.entrySet()){
            if(time.equals(entry.getValue())){
                orderId = entry.getKey();
                break;
            }
        }
        String productId = "";
        // The value named productId here is a token key from tokenToTime, and the price lookups
        // and the analytics event use that key as it stands.
        for(Map.Entry<String, String> entry : tokenToTime.entrySet()){
            if(time.equals(entry.getValue())){
                productId = entry.getKey();
                // Long.parseLong cannot fail here, because reportPurchaseTime already parsed the
                // same string before calling.
                Analytics.logEvent(Analytics.userIdKey, null, productId, StringDecoder.StringDecryptor.decrypt("", ""), Long.parseLong(time), orderId, (double)billing.getPriceAmountMicros(productId) / 1000000 , billing.getPriceCurrencyCode(productId), 0, null, null);
                break;
            }
        }
        if(!TextUtils.isEmpty(productId)){
            // Removing the token means a second report with the same time finds no token and logs
            // no event. The order entry stays in its map.
            tokenToTime.remove(productId);
        }
    }

    /**
     * Same shape as onPurchasedJson, but it stores entries through the subscription branch of
     * storePurchases.
     */
    public void onRestoredJson(JSONObject received) {
        if (received != null) {
            JSONArray array = received.optJSONArray(StringDecoder.StringDecryptor.decrypt("", ""));
            if (array != null && array.length() > 0) {
                storePurchases(false, array);
            }
        }
    }

    /**
     * Builds one ReportRecord per array element; missing string fields become "" and missing
     * numbers become 0 through the opt getters.
     */
    private List<ReportRecord> parseProductList(JSONArray received) {
        List<ReportRecord> records = new ArrayList<>();
        if (received != null && received.length() > 0) {
            for (int i = 0; i < received.length(); i++) {
                ReportRecord product = new ReportRecord();
                JSONObject json = received.optJSONObject(i);
                String type = json.optString(StringDecoder.StringDecryptor.decrypt("", ""));
                String key = json.optString(StringDecoder.StringDecryptor.decrypt("", ""));
                String value = json.optString(StringDecoder.StringDecryptor.decrypt("", ""));
                long endTime = json.optLong(StringDecoder.StringDecryptor.decrypt("", ""));
                String version = json.optString(StringDecoder.StringDecryptor.decrypt("", ""));
                String extra = json.optString(StringDecoder.StringDecryptor.decrypt("", ""));
                long startTime = json.optLong(StringDecoder.StringDecryptor.decrypt("", ""));
                String category = json.optString(StringDecoder.StringDecryptor.decrypt("", ""));

                product.type = type;
                product.key = key;
                product.value = value;
                product.endTime = endTime;
                product.version = version;
                product.extra = extra;
                product.category = category;
                product.startTime = startTime;
                records.add(product);
            }
        }
        return records;
    }

    /**
     * Receives the detail lists and the purchase batches; it is set through setBackend and may
     * still be null when details arrive.
     */
    private ValueChecker backend;

    public void setBackend(ValueChecker server) {
        this.backend = server;
    }

    /**
     * Start IAB flow
     */
    public void launchPurchaseFlow(final Activity ctx, final String productId, final String obfuscatedAccountId, String username, final String basePlanId, final String offerId) {
        // Like the other posts, this needs a stored user id and address and otherwise returns
        // before anything is logged or sent.
        long userId = DeviceInfo.getStoredLong();
        String address = DeviceInfo.getStoredAddress();
        if (userId == -1 || TextUtils.isEmpty(address)) {
            Logger.error(TAG, StringDecoder.StringDecryptor.decrypt("", "") + userId + StringDecoder.StringDecryptor.decrypt("", "") + address);
            return;
        }
        if (billing == null) {
            return;
        }
        // The helper's classification picks both the event label and the endpoint the payload is
        // posted to.
        boolean isSubscriptionType = billing.isSubscription(productId);
        String payload = buildPayload(productId, username);
        // buildPayload returns null on a JSON error, and TextUtils.isEmpty treats that null as
        // empty.
        if (TextUtils.isEmpty(payload)) {
            Logger.error(TAG, StringDecoder.StringDecryptor.decrypt("", ""));
            return;
        }
        Analytics.logEvent(Analytics.appKey, null, productId, isSubscriptionType ? StringDecoder.StringDecryptor.decrypt("", "") : StringDecoder.StringDecryptor.decrypt("", ""), -1, null, -1, null, 0, null, null);
        HttpRequestManager.getInstance().postBody(payload, isSubscriptionType ? StringDecoder.StringDecryptor.decrypt("", "") : StringDecoder.StringDecryptor.decrypt("", ""), new RequestCallback() {
            @Override
            public void onFailure(okhttp3.Request request, int errorCode, String message) {
                Logger.error(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", "") + errorCode + StringDecoder.StringDecryptor.decrypt("", "") + message);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject response = new JSONObject(responseBody);
                    int status = response.optInt(StringDecoder.StringDecryptor.decrypt("", ""));
                    // optInt gives 0 for a missing status, so only a data object is then needed to
                    // go ahead.
                    if (status == 0) {
                        JSONObject data = response.optJSONObject(StringDecoder.StringDecryptor.decrypt("", ""));
                        if (data != null) {
                            // The server-issued numeric order id, not the Play order id, is what
                            // gets passed on to the helper's purchase flow.
                            long orderId = data.optLong(StringDecoder.StringDecryptor.decrypt("", ""));
                            Analytics.logEvent(Analytics.trackingName, null, productId, isSubscriptionType ? StringDecoder.StringDecryptor.decrypt("", "") : StringDecoder.StringDecryptor.decrypt("", ""), orderId, null, -1, null, 0, null, null);
                            // The helper is checked again because this response may arrive after
                            // it has been replaced or cleared.
                            if (billing != null) {
                                billing.launchPurchaseFlow(ctx, productId, obfuscatedAccountId, orderId, basePlanId, offerId);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds the product id, the username only when it is non-empty, and one fixed key/value pair.
     */
    private String buildPayload(String productId, String username) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(StringDecoder.StringDecryptor.decrypt("", ""), productId);
            if (!TextUtils.isEmpty(username)) {
                obj.put(StringDecoder.StringDecryptor.decrypt("", ""), username);
            }
            obj.put(StringDecoder.StringDecryptor.decrypt("", ""),StringDecoder.StringDecryptor.decrypt("", ""));

            return obj.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Forwards purchase updates from the billing client to the PurchaseManager
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        // Updates that arrive before the helper exists are dropped, not queued.
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billing != null) {
                billing.onQueryPurchases(billingResult, purchases);
            }
        }
    };

    /**
     * Connect to billing service
     */
    private void connectBilling() {
        // No client means no connection attempt and no retry; the connecting flag below keeps a
        // second caller from starting another one while the first is pending.
        if (billingClient == null) {
            return;
        }
        if (connecting) {
            return;
        }
        connecting = true;

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                connecting = false;
                int responseCode = billingResult.getResponseCode();
                Logger.debug(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", "") + responseCode);
                // A non-OK setup result clears connecting but schedules no retry and leaves any
                // earlier helper in place.
                if (responseCode == BillingClient.BillingResponseCode.OK) {

                    // The helper type depends on the subscription feature check. Both types get
                    // the same two listeners, so the rest of the class treats them alike.
                    if (isSubscriptionSupported()) {
                        billing = new BillingManager2(billingClient, purchaseHandler, productQueryListener);
                    } else {
                        Logger.debug(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", ""));
                        billing = new PlayBillingManager(billingClient, purchaseHandler, productQueryListener);
                    }
                    // Reset only on success, so a later disconnect again gets the full five
                    // retries.
                    retryCount = 0;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connecting = false;
                // With retryCount at 0 through 4, a reconnect is scheduled 5000 ms later; the
                // sixth disconnect in a row gets none.
                if (retryCount < 5) {
                    DeviceUtils.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectBilling();
                        }
                    }, 5000);
                    retryCount++;
                }
            }
        });
    }

    /**
     * Query product details for the given product type and product ids
     */
    public void queryProductDetails(String skuType, Set<String> productIdList) {
        // Without a helper the call is dropped. If the client is not ready, a reconnect is started
        // and the request is not kept, so the caller must query again later.
        if (billingClient ==  null) {
            return;
        }
        if(billing == null) {
            return;
        }
        if(!billingClient.isReady()) {
            connectBilling();
            return;
        }
        billing.onSkuDetailsLoaded(skuType, productIdList);
    }

    /**
     * Set once the subscription detail query returns OK with a non-empty list; read by
     * isBillingReady.
     */
    private boolean subsQueried;
    /**
     * Set once the in-app detail query returns OK with a non-empty list; read by isBillingReady.
     */
    private boolean inAppQueried;

    /**
     * Handle detail result for IAB purchase
     */
    private void handleProductDetails(BillingResult billingResult, boolean isInAppType, String[] skuListJson) {
        // A null or empty list returns before either query flag is set, so isBillingReady stays
        // false for that type.
        if (skuListJson == null || skuListJson.length == 0) {
            return;
        }
        if(billing == null) {
            return;
        }
        int statusCode = billingResult.getResponseCode();
        // Each non-empty product JSON becomes one object with its prices from the helper and the
        // fixed type string; blank entries and entries that throw are skipped.
        if (statusCode == BillingClient.BillingResponseCode.OK) {
            JSONArray jsonList = new JSONArray();
            if (isInAppType) {
                inAppQueried = true;
                Logger.info(TAG, StringDecoder.StringDecryptor.decrypt("", ""));
                for (int i = 0; i < skuListJson.length; i++) {
                    String skuJson = skuListJson[i];
                    if (TextUtils.isEmpty(skuJson)) {
                        continue;
                    }
                    try {
                        JSONObject productInfo = new JSONObject();
                        productInfo.put(StringDecoder.StringDecryptor.decrypt("", ""), skuJson);
                        productInfo.put(StringDecoder.StringDecryptor.decrypt("", ""), billing.getIntroFormattedPrice(skuJson));
                        productInfo.put(StringDecoder.StringDecryptor.decrypt("", ""), billing.getPriceAmountMicros(skuJson));
                        productInfo.put(StringDecoder.StringDecryptor.decrypt("", ""), billing.getFormattedPrice(skuJson));
                        productInfo.put(StringDecoder.StringDecryptor.decrypt("", ""), billing.getPriceMicros(skuJson));
                        productInfo.put(StringDecoder.StringDecryptor.decrypt("", ""), getInAppType());
                        productInfo.put(StringDecoder.StringDecryptor.decrypt("", ""), billing.getPriceCurrencyCode(skuJson));
                        jsonList.put(productInfo);
                    } catch (Exception e) {
                        // ignore
                    }
                }
                if(backend != null) {
                    backend.sendInAppDetails(jsonList.toString());
                }
            } else {
                subsQueried = true;
                Logger.info(TAG, StringDecoder.StringDecryptor.decrypt("", ""));
                for (int i = 0; i < skuListJson.length; i++) {
                    String skuJson = skuListJson[i];
                    if (TextUtils.isEmpty(skuJson)) {
                        continue;
                    }
                    try {
                        JSONObject productInfo = new JSONObject();
                        productInfo.put(StringDecoder.StringDecryptor.decrypt("", ""), skuJson);
                        productInfo.put(StringDecoder.StringDecryptor.decrypt("", ""), billing.getIntroFormattedPrice(skuJson));
                        productInfo.put(StringDecoder.StringDecryptor.decrypt("", ""), billing.getPriceAmountMicros(skuJson));
                        productInfo.put(StringDecoder.StringDecryptor.decrypt("", ""), billing.getFormattedPrice(skuJson));
                        productInfo.put(StringDecoder.StringDecryptor.decrypt("", ""), billing.getPriceMicros(skuJson));
                        productInfo.put(StringDecoder.StringDecryptor.decrypt("", ""),  getSubsType());
                        productInfo.put(StringDecoder.StringDecryptor.decrypt("", ""), billing.getPriceCurrencyCode(skuJson));
                        // Only subscription entries carry the offers list from the helper.
                        productInfo.put(StringDecoder.StringDecryptor.decrypt("", ""), billing.getSubscriptionOffers(skuJson));
                        jsonList.put(productInfo);
                    } catch (Exception e) {
                        //ignore
                    }
                }
                if(backend != null) {
                    backend.sendSubsDetails(jsonList.toString());
                }
            }

            // When the stored flag is 1, any OK detail result also asks the helper to query
            // purchases; any other value, including the default 0, skips it.
            int queryFlag = SecurePrefs.getInt(StringDecoder.StringDecryptor.decrypt("", ""), 0);
            Logger.verbose(TAG, StringDecoder.StringDecryptor.decrypt("", "") + queryFlag);
            if (queryFlag == 1) {
                queryPurchases();
            }
        }
    }
}
