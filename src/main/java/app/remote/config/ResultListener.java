/*
 * Callback with separate no-argument success and failure notifications and no result data.
 */
package app.remote.config;

public interface ResultListener {
    void onSuccess();
    void onFailure();
}
