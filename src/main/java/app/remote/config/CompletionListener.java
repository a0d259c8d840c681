/*
 * Single no-argument callback signalling that some operation has finished.
 */
package app.remote.config;

public interface CompletionListener {
    void onComplete();
}
