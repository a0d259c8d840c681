package bridge;

/**
 * Outward channel to the game for billing data: product lists and purchase records, each as a JSON array.
 * The game hands in its implementation through BillingManager.setBackend.
 */
public interface ValueChecker {
    void sendInAppDetails(String json);
    void sendSubsDetails(String json);
    void sendInAppPurchases(String json);
    void sendSubsPurchases(String json);
}
