/*
 * Registers itself with RemoteConfigManager and starts one fetch. Both success and failure become
 * the same onComplete call to each listener added through addListener, so listeners cannot tell
 * the two outcomes apart.
 */
package app.init;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.remote.config.CompletionListener;
import app.remote.config.RemoteConfigManager;
import app.remote.config.ResultListener;

// Fetches the remote config at start and tells its listeners each time a fetch completes.
public class ConfigPoller implements Initializer, ResultListener {
    /**
     * Copy-on-write list, so a listener added during a notification neither breaks the loop nor
     * hears that round.
     */
    private final List<CompletionListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(CompletionListener listener) {
        listeners.add(listener);
    }

    @Override
    public void initialize(Application app) {
        RemoteConfigManager.getInstance().addListener(this);
        RemoteConfigManager.getInstance().refresh();
    }

    @Override
    public void onSuccess() {
        notifyComplete();
    }

    @Override
    public void onFailure() {
        notifyComplete();
    }

    private void notifyComplete() {
        for (CompletionListener listener : listeners) {
            listener.onComplete();
        }
    }
}
