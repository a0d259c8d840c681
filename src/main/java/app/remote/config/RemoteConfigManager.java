/*
 * Holds the latest accepted RequestState and a list of ResultListeners. refresh GETs the base
 * address through HttpRequestManager, and the answer arrives on the main thread. The body goes to
 * ConfigManager and is then parsed as a RequestState. Only an answer with code 0 and a value
 * replaces the state. Every other outcome, a network failure included, keeps the previous state
 * and reports failure.
 */
package app.remote.config;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.ConfigManager;
import app.config.GenericParser;
import app.data.ConfigModels;
import app.network.HttpRequestManager;
import app.network.RequestCallback;
import app.util.AppUtils;
import cache.CacheEntry;

import okhttp3.Headers;
import okhttp3.Request;

// Fetches the remote config, applies it and tells the listeners how it went.
public class RemoteConfigManager {
    private static RemoteConfigManager instance;

    private final List<ResultListener> listeners = new CopyOnWriteArrayList<>();
    // Last state the server answered with code 0.
    private volatile ConfigModels.AdSettings.RequestState state;

    private RemoteConfigManager() {
    }

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    public void addListener(ResultListener listener) {
        listeners.add(listener);
    }

    public ConfigModels.AdSettings.RequestState getState() {
        return state;
    }

    /**
     * The volatile field is read once into a local, so the null checks and the final read see the
     * same object.
     */
    public boolean isEndpointValid() {
        ConfigModels.AdSettings.RequestState current = state;
        return current != null && current.config != null && !TextUtils.isEmpty(current.config.endpoint);
    }

    public int getRetryLimit() {
        ConfigModels.AdSettings.RequestState current = state;
        if (current == null || current.retries == null) {
            // Before the first accepted answer the limit is 0, so this fetch itself gets a single
            // attempt in HttpRequestManager.
            return 0;
        }
        return current.retries.count;
    }

    public void refresh() {
        HttpRequestManager.getInstance().requestGet(new Headers.Builder().build(), new RequestCallback() {
            @Override
            public void onFailure(Request request, int statusCode, String message) {
                notifyListeners(false);
            }

            @Override
            public void onSuccess(String body) {
                handleBody(body);
            }
        });
    }

    private void handleBody(String body) {
        // The raw body is applied before the code check, so it takes effect even when the answer
        // is then rejected.
        ConfigManager.getInstance().applyRemoteConfig(body);
        CacheEntry<ConfigModels.AdSettings.RequestState> result = new GenericParser<ConfigModels.AdSettings.RequestState>().parse(body);
        if (result != null && result.code == 0 && result.value != null) {
            state = result.value;
            // state is set before setConfig and the listeners run, so a listener calling getState
            // sees the new value.
            ConfigManager.getInstance().setConfig(state.response);
            notifyListeners(true);
        } else {
            notifyListeners(false);
        }
    }

    // A listener that fails (e.g. with a request it cannot build) does not keep the others from hearing.
    private void notifyListeners(boolean success) {
        for (ResultListener listener : listeners) {
            try {
                if (success) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            } catch (RuntimeException e) {
                AppUtils.logException(e);
            }
        }
    }
}
