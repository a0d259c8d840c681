package app.init;

import android.app.Application;

import app.activities.AppMonitor;
import app.activities.LifecycleTracker;
import app.ads2.Session;

// Registers the activity lifecycle tracking and marks the pending cold start.
public class ActivityTrackerInitializer implements Initializer {
    @Override
    public void initialize(Application app) {
        app.registerActivityLifecycleCallbacks(new LifecycleTracker());
        AppMonitor.getInstance().init(app);
        Session.setStarted(true);
    }
}
