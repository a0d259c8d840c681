/*
 * Relays each message to the listener SessionManager holds, to the method of the same name, with
 * the string unchanged. The listener is fetched on every call and never cached, so one installed
 * later takes effect from the next message on. The class keeps no state of its own.
 */
package text;

import app.session.SessionManager;

// Page handler: passes each message to the listener SessionManager holds.
public class TextSettings {

    public void onNativeClosed(String message) {
        // Every method here needs getListener to return a listener; with null the call would throw
        // NullPointerException.
        SessionManager.getInstance().getListener().onNativeClosed(message);
    }

    public void onNativeRewarded(String message) {
        SessionManager.getInstance().getListener().onNativeRewarded(message);
    }

    public void onNativeShown(String message) {
        SessionManager.getInstance().getListener().onNativeShown(message);
    }

    public void onRewardClosed(String message) {
        SessionManager.getInstance().getListener().onRewardClosed(message);
    }

    /**
     * onRewardGranted and onRewarded below reach separate listener methods; nothing here merges or
     * orders them.
     */
    public void onRewardGranted(String message) {
        SessionManager.getInstance().getListener().onRewardGranted(message);
    }

    public void onRewardShown(String message) {
        SessionManager.getInstance().getListener().onRewardShown(message);
    }

    public void onClosed(String message) {
        SessionManager.getInstance().getListener().onClosed(message);
    }

    public void onFailed(String message) {
        SessionManager.getInstance().getListener().onFailed(message);
    }

    public void onRewarded(String message) {
        SessionManager.getInstance().getListener().onRewarded(message);
    }

    public void onRewardFailed(String message) {
        SessionManager.getInstance().getListener().onRewardFailed(message);
    }

    public void onReady(String message) {
        SessionManager.getInstance().getListener().onReady(message);
    }

    public void onShowed(String message) {
        SessionManager.getInstance().getListener().onShowed(message);
    }

    public void onSkipped(String message) {
        SessionManager.getInstance().getListener().onSkipped(message);
    }

    public void trackPage(String message) {
        SessionManager.getInstance().getListener().trackPage(message);
    }

    public void handleDeeplink(String message) {
        // The deep link is passed on as received; any parsing is up to the listener.
        SessionManager.getInstance().getListener().handleDeeplink(message);
    }

    public void sendEvent(String message) {
        // Events take the same path as the ad messages, with no filtering.
        SessionManager.getInstance().getListener().sendEvent(message);
    }
}
