/*
 * Forwards every native ad and tracking callback to Unity as a string message, unchanged. The
 * target object name is looked up from SessionManager on each call, so a registration made later
 * applies from the next message onward. Renaming an override or the matching C# method breaks
 * delivery without any error here.
 */
package app.callback;

import android.text.TextUtils;

import app.session.SessionManager;
import text.StringMatcher;

import com.unity3d.player.UnityPlayer;

// Activity-side listener: sends each message to the game object the game registered through
// SessionManager.setIdentity, calling the method of the same name. Sends nothing while none is registered.
public class SessionCallback implements StringMatcher {

    /**
     * Shared by every override. Messages arriving before registration are dropped, not queued, so
     * they are never replayed later.
     */
    private void send(String method, String message) {
        String gameObject = SessionManager.getInstance().getAppId();
        if (TextUtils.isEmpty(gameObject)) {
            return;
        }
        // The method string must match a method on that game object exactly. Unity reports nothing
        // back to this side when it does not.
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }

    @Override
    public void onNativeClosed(String message) {
        send("onNativeClosed", message);
    }

    @Override
    public void onNativeRewarded(String message) {
        send("onNativeRewarded", message);
    }

    @Override
    public void onNativeShown(String message) {
        send("onNativeShown", message);
    }

    @Override
    public void onRewardClosed(String message) {
        send("onRewardClosed", message);
    }

    @Override
    public void onRewardGranted(String message) {
        send("onRewardGranted", message);
    }

    @Override
    public void onRewardShown(String message) {
        send("onRewardShown", message);
    }

    @Override
    public void onClosed(String message) {
        send("onClosed", message);
    }

    @Override
    public void onFailed(String message) {
        send("onFailed", message);
    }

    @Override
    public void onRewarded(String message) {
        send("onRewarded", message);
    }

    @Override
    public void onRewardFailed(String message) {
        send("onRewardFailed", message);
    }

    @Override
    public void onReady(String message) {
        send("onReady", message);
    }

    @Override
    public void onShowed(String message) {
        send("onShowed", message);
    }

    @Override
    public void onSkipped(String message) {
        send("onSkipped", message);
    }

    @Override
    public void trackPage(String message) {
        send("trackPage", message);
    }

    @Override
    public void handleDeeplink(String message) {
        send("handleDeeplink", message);
    }

    @Override
    public void sendEvent(String message) {
        send("sendEvent", message);
    }
}
