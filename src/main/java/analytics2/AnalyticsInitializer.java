/*
 * Connects the event batcher to two outside signals once the app initializes. A remote config
 * success starts the batcher and a failure stops it. Each connectivity change is passed on, so
 * flushing follows whether the device is online.
 */
package analytics2;

import app.init.Initializer;
import app.remote.config.ResultListener;
import app.remote.config.RemoteConfigManager;

import connectivity.NetworkMonitor;

import android.app.Application;

public class AnalyticsInitializer implements Initializer {
    private final ResultListener remoteConfigListener = new ResultListener() {
        @Override
        public void onSuccess() {
            EventBatcher.getInstance().start();
        }

        @Override
        public void onFailure() {
            EventBatcher.getInstance().stop();
        }
    };

    private final NetworkMonitor.ConnectivityListener connectivityListener = new NetworkMonitor.ConnectivityListener() {
        @Override
        public void onConnectivityChanged(boolean isConnected) {
            EventBatcher.getInstance().flushWhen(isConnected);
        }
    };

    @Override
    public void initialize(Application app) {
        // Both listeners are registered only here, and nothing in this class removes them.
        RemoteConfigManager.getInstance().addListener(this.remoteConfigListener);
        NetworkMonitor.getInstance().addListener(this.connectivityListener);
    }

}
