package app.init;

import android.app.Application;

import app.billing.BillingManager;
import app.remote.config.CompletionListener;

// Makes sure billing is started each time a config fetch completes; the game hands in its backend.
public class Base64BridgeInitializer implements Initializer {
    private final ConfigPoller poller;

    public Base64BridgeInitializer(ConfigPoller poller) {
        this.poller = poller;
    }

    @Override
    public void initialize(Application app) {
        poller.addListener(new CompletionListener() {
            @Override
            public void onComplete() {
                BillingManager.getInstance();
            }
        });
    }
}
