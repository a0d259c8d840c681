package init;

import android.app.Application;

import app.init.Initializer;
import app.model.ProviderHub;

// Creates the provider hub at start, so the ad provider is chosen.
public class ProviderInitializer implements Initializer {
    @Override
    public void initialize(Application app) {
        ProviderHub.getInstance();
    }
}
