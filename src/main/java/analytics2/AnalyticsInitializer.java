package analytics2;

import app.init.Initializer;
import remoteconfig.RemoteConfigListener;
import app.remote.config.RemoteConfigManager;

import connectivity.ConnectivityMonitor;

import android.app.Application;

public class AnalyticsInitializer implements Initializer {
    private final RemoteConfigListener remoteConfigListener = new RemoteConfigListener() {
        @Override
        public void onSuccess() {
            EventBatcher.getInstance().start();
        }

        @Override
        public void onFailure() {
            EventBatcher.getInstance().stop();
        }
    };

    private final ConnectivityMonitor.ConnectivityListener connectivityListener = new ConnectivityMonitor.ConnectivityListener() {
        @Override
        public void onConnectivityChanged(boolean isConnected) {
            EventBatcher.getInstance().flushWhen(isConnected);
        }
    };

    @Override
    public void initialize(Application app) {
        RemoteConfigManager.getInstance().addListener(this.remoteConfigListener);
        ConnectivityMonitor.getInstance().addListener(this.connectivityListener);
    }

}
