package analytics2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import core.StringDecryptor;
import env.EnvironmentChecks;
import app.sync.Dispatcher;
import app.util.AppUtils;

public class EventBatcher {
    // Pending count at which normal events are flushed
    private static final int BATCH_SIZE_NORMAL = 10;
    // Events waiting to be sent as a batch
    private final List<JSONObject> pendingEvents = new ArrayList<>();
    private boolean started = false;

    // Singleton instance
    private static volatile EventBatcher instance;

    private EventBatcher() {
    }

    public static EventBatcher getInstance() {
        if (instance == null) {
            synchronized (EventBatcher.class) {
                if (instance == null) {
                    instance = new EventBatcher();
                }
            }
        }
        return instance;
    }

    private void queueEvent(String eventName, JSONObject params) {
        try {
            synchronized (pendingEvents) {
                // Create new JSON structure and add to pending batch
                JSONObject rootObj = new JSONObject();
                rootObj.put(StringDecryptor.decrypt("", ""),
                        StringDecryptor.decrypt("", ""));
                rootObj.put(StringDecryptor.decrypt("", ""), AppUtils.getCurrentTime());

                JSONObject parentObj = new JSONObject();
                parentObj.put(StringDecryptor.decrypt("", ""),
                        StringDecryptor.decrypt("", ""));

                JSONObject childObj = new JSONObject();
                childObj.put(StringDecryptor.decrypt("", ""), eventName);
                childObj.put(StringDecryptor.decrypt("", ""), params);

                parentObj.put(StringDecryptor.decrypt("", ""), childObj);

                rootObj.put(StringDecryptor.decrypt("", ""), parentObj);
                pendingEvents.add(rootObj);

                // Check if we should send batch
                if (shouldFlush(eventName)) {
                    // Check network connectivity before sending
                    if (AppUtils.isNetworkConnected()) {
                        sendPending();
                    }
                }
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Drains all pending events from the batch queue and returns them as a JSON array.
     * This method is thread-safe and clears the pending events list after draining.
     */
    private JSONArray drainEvents() {
        synchronized (pendingEvents) {
            JSONArray array = new JSONArray();

            // Add all events
            for (JSONObject obj : pendingEvents) {
                array.put(obj);
            }

            // Clear the pending events list
            pendingEvents.clear();
            return array;
        }
    }

    /**
     * Sends all pending events in the batch queue.
     * This is a private helper that drains events and hands them to the dispatcher.
     */
    private void sendPending() {
        // Get events from drain method
        JSONArray array = drainEvents();

        // Send batch if we have events
        if (array.length() > 0) {
            Dispatcher.getInstance().enqueue(array);
        }
    }

    /**
     * Logs an analytics event:
     *
     * 1. If start() has been called, the event is passed to the tracker.
     * 2. Otherwise:
     * a. If the first-session check is true: queue the event for batch sending
     * b. Else: queue priority events, pass all other events to the tracker
     *
     * @param eventName   The name of the event to log
     * @param eventParams The parameters for the event
     */
    public void logEvent(String eventName, JSONObject eventParams) {
        try {
            if (started) {
                AnalyticsTracker.getInstance().trackAdjustCallback(eventName, eventParams);
            } else {
                boolean isFirstSession = EnvironmentChecks.isFirstSession();

                // Check if this is a priority event
                boolean isPriorityEvent = isPriorityEvent(eventName);

                if (isFirstSession) {
                    // First session: always queue events for later
                    queueEvent(eventName, eventParams);
                } else {
                    // Queue only priority events, send the rest to the tracker
                    if (isPriorityEvent) {
                        queueEvent(eventName, eventParams);
                    } else {
                        AnalyticsTracker.getInstance().trackAdjustCallback(eventName, eventParams);
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Marks the batcher as started and tells the dispatcher to store its pending work.
     * Does nothing if already started.
     */
    public void start() {
        if (started) {
            return;
        }

        started = true;

        Dispatcher.getInstance().storePending();
    }

    /**
     * Marks the batcher as stopped and tells the dispatcher to flush.
     */
    public void stop() {
        started = false;
        Dispatcher.getInstance().flush();
    }

    /**
     * Sends pending events in the batch queue, if any.
     */
    public void flush() {
        sendPending();
    }

    /**
     * Sends pending events in the batch queue when the given condition is true.
     *
     * @param condition The condition that must be true to flush events
     */
    public void flushWhen(boolean condition) {
        if (condition) {
            sendPending();
        }
    }

    /**
     * Checks if the batch queue should be flushed based on the event type and batch size.
     * Priority events trigger immediate flush, while normal events are batched.
     * This method is thread-safe.
     *
     * @param eventName The name of the event being logged
     * @return true if the batch should be flushed, false otherwise
     */
    private boolean shouldFlush(String eventName) {
        synchronized (pendingEvents) {
            if (isPriorityEvent(eventName)) {
                return true;
            }

            // Check if we've reached the batch size
            return pendingEvents.size() >= BATCH_SIZE_NORMAL;
        }
    }

    /**
     * Checks if the event is a priority event that should trigger immediate flush.
     *
     * @param eventName The name of the event to check
     * @return true if it's a priority event, false otherwise
     */
    private boolean isPriorityEvent(String eventName) {
        // Handle null or empty event names
        if (TextUtils.isEmpty(eventName)) {
            return false;
        }

        return eventName.equalsIgnoreCase(StringDecryptor.decrypt("", "")) ||
                eventName.equalsIgnoreCase(StringDecryptor.decrypt("", "")) ||
                eventName.equalsIgnoreCase(StringDecryptor.decrypt("", "")) ||
                eventName.equalsIgnoreCase(StringDecryptor.decrypt("", "")) ||
                eventName.equalsIgnoreCase(StringDecryptor.decrypt("", "")) ||
                eventName.equalsIgnoreCase(StringDecryptor.decrypt("", "")) ||
                eventName.equalsIgnoreCase(StringDecryptor.decrypt("", "")) ||
                eventName.equalsIgnoreCase(StringDecryptor.decrypt("", ""));
    }
}
