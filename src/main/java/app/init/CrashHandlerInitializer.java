package app.init;

import android.app.Application;

import analytics2.AnalyticsTracker;
import app.crash.CrashHandler;

// Installs the crash handler, then reports the crash stored by the previous run.
public class CrashHandlerInitializer implements Initializer {
    @Override
    public void initialize(Application app) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        AnalyticsTracker.getInstance().trackAppInfoOnce();
    }
}
