package app.init;

import android.app.Application;

import app.util.DeviceUtils;
import app.util.Logger;

// Logging only in a debuggable build.
public class DebugInitializer implements Initializer {
    @Override
    public void initialize(Application app) {
        Logger.setEnabled(DeviceUtils.isDebuggable());
    }
}
