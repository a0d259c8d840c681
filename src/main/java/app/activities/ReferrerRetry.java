/*
 * Runnable that ReferrerStateListener posts with a delay; when run, it reconnects the install
 * referrer client through the listener's tracker, using the application context.
 */
package app.activities;

class ReferrerRetry implements Runnable {
    final ReferrerStateListener listener;

    ReferrerRetry(ReferrerStateListener referrerStateListener) {
        this.listener = referrerStateListener;
    }

    @Override
    public void run() {
        ReferrerStateListener referrerStateListener = this.listener;
        referrerStateListener.tracker.connect(referrerStateListener.context.getApplicationContext());
    }
}
