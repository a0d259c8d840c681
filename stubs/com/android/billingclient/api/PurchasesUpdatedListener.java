// Stand-in for the Play billing client's purchase-flow listener (com.android.billingclient.api), which
// this build cannot have. The list may be null.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
