/*
 * Receives purchase changes: a single updated purchase, or a result with its purchase and in-app
 * flag.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

public interface PurchaseListener {

	void onPurchaseUpdate(Purchase purchase);
	void onPurchaseResult(BillingResult result, Purchase purchase, boolean isInApp);

}
