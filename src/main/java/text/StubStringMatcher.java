/*
 * Fallback StringMatcher: each callback hands its message to Logger.debug and returns, with no
 * other effect. Nothing is queued or replayed, so a message that arrives while this listener is in
 * place never reaches a later one.
 */
package text;

import app.util.Logger;

// Listener in place until an activity installs its own: logs the message and drops it.
public class StubStringMatcher implements StringMatcher {

    @Override
    public void onNativeClosed(String message) {
        // Logged only; the same single call makes up every method below.
        Logger.debug(message);
    }

    @Override
    public void onNativeRewarded(String message) {
        Logger.debug(message);
    }

    @Override
    public void onNativeShown(String message) {
        Logger.debug(message);
    }

    @Override
    public void onRewardClosed(String message) {
        Logger.debug(message);
    }

    @Override
    public void onRewardGranted(String message) {
        Logger.debug(message);
    }

    @Override
    public void onRewardShown(String message) {
        Logger.debug(message);
    }

    @Override
    public void onClosed(String message) {
        Logger.debug(message);
    }

    @Override
    public void onFailed(String message) {
        Logger.debug(message);
    }

    @Override
    public void onRewarded(String message) {
        Logger.debug(message);
    }

    @Override
    public void onRewardFailed(String message) {
        Logger.debug(message);
    }

    @Override
    public void onReady(String message) {
        Logger.debug(message);
    }

    @Override
    public void onShowed(String message) {
        Logger.debug(message);
    }

    @Override
    public void onSkipped(String message) {
        Logger.debug(message);
    }

    @Override
    public void trackPage(String message) {
        Logger.debug(message);
    }

    @Override
    public void handleDeeplink(String message) {
        // A deep link arriving here is logged and not opened.
        Logger.debug(message);
    }

    @Override
    public void sendEvent(String message) {
        // Events are logged here, not delivered anywhere else.
        Logger.debug(message);
    }
}
