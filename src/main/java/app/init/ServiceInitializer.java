package app.init;

import android.app.Application;

import app.activities.ReferrerTracker;
import connectivity.NetworkMonitor;

// Starts the connectivity receiver and the install-referrer connection.
public class ServiceInitializer implements Initializer {
    @Override
    public void initialize(Application app) {
        NetworkMonitor.getInstance().register();
        new ReferrerTracker().tryConnect(app);
    }
}
