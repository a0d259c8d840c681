// Stand-in for the Play billing client's connection listener (com.android.billingclient.api), which
// this build cannot have.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
