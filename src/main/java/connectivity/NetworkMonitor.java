/*
 * Reports connectivity changes to registered listeners through a lazily created singleton.
 * register() attaches a broadcast receiver for an intent action, and nothing is delivered until it
 * is called. Each broadcast asks ConnectivityManager for the active network and passes one boolean
 * to every listener in insertion order. Listeners are held in a list on the singleton, so they
 * live as long as the process keeps it.
 */
package connectivity;

import app.util.AppContextHolder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import decoder.StringDecoder;

public class NetworkMonitor {
    private final List<ConnectivityListener> listeners = new ArrayList<>();

    private static NetworkMonitor instance = null;

    private NetworkMonitor() { }

    /**
     * Each call registers a fresh receiver, so calling this twice makes every listener hear each
     * broadcast twice.
     */
    public void register() {
        final IntentFilter networkFilter = new IntentFilter(
                StringDecoder.StringDecryptor.decrypt("", "")
        );

        // From API 33 (TIRAMISU) registerReceiver requires an explicit export flag, which here is
        // RECEIVER_EXPORTED. Older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppContextHolder.getInstance().getApplication().getApplicationContext().registerReceiver(
                    new NetworkReceiver(),
                    networkFilter,
                    Context.RECEIVER_EXPORTED
            );
        } else {
            AppContextHolder.getInstance().getApplication().getApplicationContext().getApplicationContext().registerReceiver(
                    new NetworkReceiver(),
                    networkFilter
            );
        }
    }

    public static NetworkMonitor getInstance() {
        // The null check outside the lock lets later calls skip synchronization. The second check
        // inside stops two racing first calls from creating two instances.
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    public void addListener(ConnectivityListener listener) {
        listeners.add(listener);
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }

    /**
     * It is an inner, non-static class so that onReceive can reach the enclosing singleton's
     * listeners list.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager)
                    context.getSystemService(StringDecoder.StringDecryptor.decrypt("", ""));

            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // No active network info counts as disconnected. A network that is still connecting
            // already counts as connected.
            boolean isConnected = (networkInfo != null && networkInfo.isConnectedOrConnecting());

            if (listeners != null) {
                for (ConnectivityListener listener : listeners) {
                    listener.onConnectivityChanged(isConnected);
                }
            }
        }
    }
}
