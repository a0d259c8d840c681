// Stand-in for the Play billing client's owned-purchases listener (com.android.billingclient.api),
// which this build cannot have.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
