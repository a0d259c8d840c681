/*
 * Receives Android activity lifecycle callbacks, keeps ActivityStack in step with started and
 * stopped activities, and forwards each event to SessionManager. When a start leaves exactly one
 * activity on the stack, it uses Session and AdManager flags to decide what kind of foreground
 * return this is, and may post a page event, refresh remote config and query SdkBridge.
 */
package app.activities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.ads2.AdManager;
import app.ads2.SdkBridge;
import app.ads2.Session;
import app.remote.config.RemoteConfigManager;
import app.session.SessionManager;
import core.StringDecryptor;
import app.util.DeviceUtils;

public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * If a session is already flagged as started, it sends the foreground page and clears the
     * flag. Otherwise, with no ad in progress, it marks a first launch, sends the other page and
     * refreshes config. A return while an ad is in progress only clears that flag.
     */
    private void handleForeground() {
        if (Session.isStarted()) {
            sendSessionEvent(true);
            Session.setStarted(false);
        } else if (!AdManager.getInstance().isInProgress()) {
            Session.setFirstLaunch(true);
            sendSessionEvent(false);
            RemoteConfigManager.getInstance().refresh();
            SdkBridge.canShow("");
        } else {
            AdManager.getInstance().setInProgress(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // This runs before onActivityStarted pushes the activity, so it fires only when the stack
        // is empty at creation time.
        if (!ActivityStack.getInstance().hasActivities()) {
            SessionManager.getInstance().onFinish(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        SessionManager.getInstance().onPause(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        SessionManager.getInstance().onCreate(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Pushed before the single-activity check so that the first visible activity counts as
        // one.
        ActivityStack.getInstance().pushActivity(activity);
        SessionManager.getInstance().onStop(activity);
        if (ActivityStack.getInstance().isSingleActivity()) {
            handleForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ActivityStack.getInstance().removeActivity(activity);
        SessionManager.getInstance().onDestroy(activity);
    }

    private void sendSessionEvent(final boolean isForeground) {
        // Posted to the main handler, so the page is tracked on the main thread after the current
        // callback returns.
        DeviceUtils.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String page = isForeground ? StringDecryptor.decrypt("IQ==\n", "EJHmhblnnVRlCcfBMJ6woA==\n") : StringDecryptor.decrypt("5g==\n", "1nHmkMKWewugCF1TESxqEQ==\n");
                SessionManager.getInstance().getPageHandler().trackPage(page);
            }
        });
    }
}
