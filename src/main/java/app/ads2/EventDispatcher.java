/*
 * Singleton whose string map is replaced wholesale by setParams. The two getters read two fixed
 * Keys entries of that map, and getParams hands out the live map itself rather than a snapshot.
 */
package app.ads2;

import app.model.Keys;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the ad-network map that SdkBridge.setConfig received, for AdManager.sendEvent.
 */
public class EventDispatcher {

    private static EventDispatcher instance;

    private final Map<String, String> params = new HashMap<>();

    public static EventDispatcher getInstance() {
        if (instance == null) {
            synchronized (EventDispatcher.class) {
                if (instance == null) instance = new EventDispatcher();
            }
        }
        return instance;
    }

    /**
     * The map is cleared before copying, so keys missing from the new map do not linger from an
     * earlier call.
     */
    public void setParams(Map<String, String> map) {
        params.clear();
        params.putAll(map);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getEventName() {
        return params.get(Keys.KEY_04);
    }

    public String getEventId() {
        return params.get(Keys.KEY_05);
    }
}
