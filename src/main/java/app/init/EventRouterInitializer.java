package app.init;

import android.app.Application;

import analytics.AdjustManager;
import app.data.ConfigModels;
import app.remote.config.CompletionListener;
import app.remote.config.RemoteConfigManager;

// Starts Adjust with the token of the remote server config each time a config fetch completes.
public class EventRouterInitializer implements Initializer {
    private final ConfigPoller poller;

    public EventRouterInitializer(ConfigPoller poller) {
        this.poller = poller;
    }

    @Override
    public void initialize(Application app) {
        poller.addListener(new CompletionListener() {
            @Override
            public void onComplete() {
                ConfigModels.AdSettings.RequestState state = RemoteConfigManager.getInstance().getState();
                if (state != null && state.config != null) {
                    new AdjustManager().start(state.config.token);
                }
            }
        });
    }
}
