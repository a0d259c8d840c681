/*
 * Fans activity lifecycle events out to the ad, billing, analytics and review components, reaching
 * each through a singleton or a fresh instance. Its methods keep no state, so SessionManager
 * creates a new handler for each call.
 */
package app.session;

import android.app.Activity;

import app.activities.ActivityStack;
import app.activities.AppMonitor;
import app.activities.ReviewPrompter;
import adbanner.AdBanner;
import app.billing.BillingManager;
import app.model.ProviderHub;

import analytics2.RetentionTracker;

import app.analytics.AnalyticsIdManager;

public class ActivityHandler {

    public void initSdks(Activity activity) {
        ProviderHub.getInstance().attachActivity(activity);
        AppMonitor.getInstance().trackActivity(activity);
        new RetentionTracker().onAppForeground();
        new ReviewPrompter().checkPrompts();
        AnalyticsIdManager tracker = new AnalyticsIdManager();
        tracker.trackAdvertisingId();
        tracker.fetchAppInstanceId();
        tracker.ensureDeviceGuid();
    }

    /**
     * Runs only when ActivityStack reports a single activity, so the provider resume, billing log
     * and banner clear happen once rather than once per screen.
     */
    public void onForeground(Activity a) {
        if(ActivityStack.getInstance().isSingleActivity()) {
            ProviderHub.getInstance().onForeground();
            BillingManager.getInstance().logNotReady();
            AdBanner.clear();
        }
    }

    public void onActivityCreate(Activity a) { }

    public void onActivityDestroy(Activity a) { }

    /**
     * Acts only once no activities remain in ActivityStack.
     */
    public void onBackground(Activity a) {
        if(!ActivityStack.getInstance().hasActivities()) {
            BillingManager.getInstance().logBillingStatus();
            AdBanner.refresh();
        }
    }
}
