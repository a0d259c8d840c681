// Stand-in for the AppLovin MAX SDK entry point (com.applovin.sdk), which this build cannot have:
// the vendor's SDK is not part of this tree and there is no network. One instance per process;
// initialize() marks it initialized and answers the listener on the main thread; getSettings()
// always returns the same settings object, which records what it is given; no mediated network is
// loaded, so getAvailableMediatedNetworks() is empty.
// For tests: resetForTests() drops the instance.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxMediatedNetworkInfo;

import java.util.ArrayList;
import java.util.List;

public final class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private volatile boolean initialized;
    private AppLovinSdkInitializationConfiguration initializationConfiguration;
    private int mediationDebuggerShowCount;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, final SdkInitializationListener listener) {
        initializationConfiguration = configuration;
        initialized = true;
        final AppLovinSdkConfiguration sdkConfiguration = new AppLovinSdkConfiguration();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitialized(sdkConfiguration);
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    // The configuration the last initialize() was given (null before).
    public AppLovinSdkInitializationConfiguration getInitializationConfiguration() {
        return initializationConfiguration;
    }

    public List<MaxMediatedNetworkInfo> getAvailableMediatedNetworks() {
        return new ArrayList<>();
    }

    public void showMediationDebugger() {
        mediationDebuggerShowCount++;
    }

    // How many times the mediation debugger was asked for.
    public int getMediationDebuggerShowCount() {
        return mediationDebuggerShowCount;
    }

    // For tests only.
    public static synchronized void resetForTests() {
        instance = null;
    }
}
