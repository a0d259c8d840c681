/*
 * Callbacks on the game's side for ad, reward, page, deep-link and event messages, each carrying
 * one string. TextSettings calls the same-named method for each message it gets; StubStringMatcher
 * only logs.
 */
package text;

// Receives what the page handler (TextSettings) passes on to the game.
public interface StringMatcher {
    void onNativeClosed(String message);
    void onNativeRewarded(String message);
    void onNativeShown(String message);
    void onRewardClosed(String message);
    void onRewardGranted(String message);
    void onRewardShown(String message);
    void onClosed(String message);
    void onFailed(String message);
    void onRewarded(String message);
    void onRewardFailed(String message);
    void onReady(String message);
    void onShowed(String message);
    void onSkipped(String message);
    void trackPage(String message);
    void handleDeeplink(String message);
    void sendEvent(String message);
}
