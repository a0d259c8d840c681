/*
 * Wraps a single, lazily created BaseProvider behind a process-wide hub. Every public method
 * forwards to that provider; when none is set, actions do nothing and queries return false. The
 * constructor installs an AppLovinAdapter only when the local flag check passes; otherwise it runs
 * the other environment checks and leaves the provider null until setProvider is called.
 */
package app.model;

import adapter.applovin.AppLovinAdapter;
import env.EnvironmentChecks;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

public class ProviderHub {

    // Singleton instance
    private static ProviderHub instance;
    /**
     * Stays null unless the constructor or setProvider assigns it; every forwarding method tests
     * it first.
     */
    private BaseProvider provider = null;

    // private constructor
    private ProviderHub() {
        // Only this branch installs a provider; the else branch changes no field of the hub.
        if (EnvironmentChecks.isLocalFlagSet()) {
            setProvider(new AppLovinAdapter());
        } else {
            if (!EnvironmentChecks.matchesFlag()) {
                // The result is ignored, so the call matters only for its own effects.
                EnvironmentChecks.matchesPrimary();
            }
        }
    }

    // Public method to provide access to the Singleton instance
    public static ProviderHub getInstance() {
        // The second test inside the lock stops a thread that waited on the lock from building
        // another hub.
        if (instance == null) {
            synchronized (ProviderHub.class) {
                if (instance == null) {
                    instance = new ProviderHub();
                }
            }
        }
        return instance;
    }


    /**
     * Replacing the provider does not carry over delegates, because they live in the old
     * provider's fields; they must be set again on the new one.
     */
    public void setProvider(BaseProvider provider) {
        this.provider = provider;
    }

    public boolean isShowing() {
        if (provider != null) {
            return provider.isShowing();
        }
        return false;
    }

    /**
     * With no provider the listener is dropped, not buffered, so delegates set before a provider
     * exists are lost.
     */
    public void setFourthDelegate(ModelListener listener) {
        if (provider != null) {
            provider.setFourthDelegate(listener);
        }
    }

    // Method to check if ad is loaded
    public boolean isLoaded() {
        // Returns false both when no provider is set and when the provider reports nothing loaded,
        // and callers cannot tell the two apart.
        if (provider != null) {
            return provider.isLoaded();
        }
        return false;
    }

    public void setThirdDelegate(ModelListener listener) {
        if (provider != null) {
            provider.setThirdDelegate(listener);
        }
    }

    public void setFirstDelegate(ModelListener listener) {
        if (provider != null) {
            provider.setFirstDelegate(listener);
        }
    }

    public void setSecondDelegate(ModelListener listener) {
        if (provider != null) {
            provider.setSecondDelegate(listener);
        }
    }

    // Method to show an ad at a specific placement
    public void showPlacement(Activity activity, String id) {
        if (provider != null) {
            provider.showPlacement(activity, id);
        }
    }

    // Method to check if ads are ready to be shown
    public boolean isReady() {
        if (provider != null) {
            return provider.isReady();
        }
        return false;
    }

    // Method to prepare a specific placement for an ad
    public void preparePlacement(Activity activity, String id) {
        if (provider != null) {
            provider.preparePlacement(activity, id);
        }
    }

    // Method to attach ads to the specified activity
    public void attachActivity(Activity activity) {
        if (provider != null) {
            provider.attachActivity(activity);
        }
    }

    public void showMediationDebugger() {
        if (provider != null) {
            provider.showMediationDebugger();
        }
    }

    public void onForeground() {
        if (provider != null) {
            provider.onForeground();
        }
    }

    /**
     * Both arguments are passed through unchanged; any handling of null extras is up to the
     * provider.
     */
    public void onReceiveExtras(Bundle extras, Map<String, String> stringMap) {
        if (provider != null) {
            provider.onReceiveExtras(extras, stringMap);
        }
    }

    /**
     * The w, h and corner arguments map in order onto the provider's x, y and z parameters.
     */
    public void renderAt(Activity activity, int w, int h, int corner) {
        if (provider != null) {
            provider.renderAt(activity, w, h, corner);
        }
    }

    public void handleCode(int code) {
        if (provider != null) {
            provider.handleCode(code);
        }
    }

    public boolean isSupported() {
        if (provider != null) {
            return provider.isSupported();
        }
        return false;
    }

    public void loadPlacement(Activity activity, String placementId) {
        if (provider != null) {
            provider.loadPlacement(activity, placementId);
        }
    }
}
