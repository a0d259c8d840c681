/*
 * Depends on the poller's listener list, so it must be initialized before a fetch completes. A
 * failed fetch still triggers the check, which can pick up state kept from an earlier successful
 * fetch.
 */
package app.init;

import android.app.Application;
import android.text.TextUtils;

import analytics.AdjustManager;
import app.data.ConfigModels;
import app.remote.config.CompletionListener;
import app.remote.config.RemoteConfigManager;

// Starts Adjust once, with the token of the remote server config, at the first config fetch that completes
// with one.
public class EventRouterInitializer implements Initializer {
    private final ConfigPoller poller;
    /**
     * Plain field: completions reach it through main-thread posts from RemoteConfigManager, so a
     * single thread reads and writes it.
     */
    private boolean adjustStarted;

    public EventRouterInitializer(ConfigPoller poller) {
        this.poller = poller;
    }

    @Override
    public void initialize(Application app) {
        poller.addListener(new CompletionListener() {
            @Override
            public void onComplete() {
                ConfigModels.AdSettings.RequestState state = RemoteConfigManager.getInstance().getState();
                if (!adjustStarted && state != null && state.config != null
                        && !TextUtils.isEmpty(state.config.token)) {
                    adjustStarted = true;
                    new AdjustManager().start(state.config.token);
                }
            }
        });
    }
}
