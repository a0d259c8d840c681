/*
 * Callback receiving a query result, its product kind and the product IDs.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

public interface ProductIdsListener {
    void onResult(BillingResult result, boolean isInApp, String[] productIds);
}
