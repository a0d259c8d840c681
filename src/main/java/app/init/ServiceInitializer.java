package app.init;

import android.app.Application;

import analytics2.AnalyticsTracker;
import app.activities.ReferrerTracker;
import connectivity.NetworkMonitor;

// Starts the connectivity receiver and the install-referrer connection, then reports the SDK versions once per app version.
public class ServiceInitializer implements Initializer {
    @Override
    public void initialize(Application app) {
        NetworkMonitor.getInstance().register();
        new ReferrerTracker().tryConnect(app);
        AnalyticsTracker.getInstance().trackSdkInfo();
    }
}
