// Stand-in for the Play billing client's product-details listener (com.android.billingclient.api),
// which this build cannot have.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
