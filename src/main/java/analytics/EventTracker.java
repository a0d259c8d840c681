/*
 * Sends Adjust events by mapping app-level event keys to Adjust event tokens. The map is loaded
 * lazily from SecurePrefs as a JSON object and cached in a static field. trackRevenueEvent and its
 * two wrappers look up the key and drop any event that has no token, logging the key instead.
 * trackRawEvent skips the lookup and uses its argument as the token itself. saveEventTokens
 * replaces the cache and persists it, so later lookups use the new map without reading storage
 * again.
 */
package analytics;

import app.util.AppUtils;
import app.util.DeviceUtils;
import app.util.Logger;
import app.util.SecurePrefs;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import decoder.StringDecoder;

public class EventTracker {
    private static final String TOKEN = StringDecoder.StringDecryptor.decrypt(
            "", ""
    );
    /**
     * An empty map means not yet loaded, so a stored empty or unparsable map is read again on
     * every lookup.
     */
    private static Map<String, String> eventTokens = new HashMap<>();

    private static void sendEvent(String key, String token, double revenue, String currency, String orderId) {
        AdjustEvent event = new AdjustEvent(token);
        // Revenue is attached only when it is at least zero and a currency is given. trackEvent
        // passes -1.0 to skip it, while 0.0 with a currency is still sent as revenue.
        if (revenue >= 0.0 && !TextUtils.isEmpty(currency)) {
            event.setRevenue(revenue, currency);
        }
        if (!TextUtils.isEmpty(orderId)) {
            event.setOrderId(orderId);
        }
        Adjust.trackEvent(event);
        // The detailed log line is written only on debuggable builds.
        if (DeviceUtils.isDebuggable()) {
            Logger.debug(
                    TOKEN,
                    StringDecoder.StringDecryptor.decrypt(
                            "", ""
                    ) + key +
                            StringDecoder.StringDecryptor.decrypt(
                                    "", ""
                            ) + token +
                            StringDecoder.StringDecryptor.decrypt(
                                    "", ""
                            ) + revenue +
                            StringDecoder.StringDecryptor.decrypt(
                                    "", ""
                            ) + currency +
                            StringDecoder.StringDecryptor.decrypt(
                                    "", ""
                            ) + orderId
            );
        }
    }

    public static boolean trackRevenueEvent(String key, double revenue, String currency, String orderId) {
        // Both calls return the same cached map, since the first one has already filled it if
        // storage held data.
        if (loadEventTokens().containsKey(key)) {
            String token = loadEventTokens().get(key);
            sendEvent(key, token, revenue, currency, orderId);
            return true;
        }
        Logger.debug(TOKEN, StringDecoder.StringDecryptor.decrypt(
                "", ""
        ) + key + StringDecoder.StringDecryptor.decrypt(
                "", ""
        ));
        return false;
    }

    public static void trackEvent(String key) {
        trackRevenueEvent(key, -1.0, null, null);
    }

    public static void trackEventWithValue(String key, double revenue, String currency) {
        trackRevenueEvent(key, revenue, currency, null);
    }

    public static boolean trackRawEvent(String key, double revenue, String currency, String orderId) {
        // Here the key is sent as the Adjust token and the logged key is null.
        sendEvent(null, key, revenue, currency, orderId);
        return true;
    }

    private static Map<String, String> loadEventTokens() {
        if (eventTokens.isEmpty()) {
            String data = SecurePrefs.getString(StringDecoder.StringDecryptor.decrypt(
                    "", ""
            ), "");
            if (!TextUtils.isEmpty(data)) {
                eventTokens = AppUtils.parseJsonMap(data);
                // If parsing yields null, an empty map is used, so the next call tries storage
                // again.
                if (eventTokens == null) {
                    eventTokens = new HashMap<>();
                }
            }
        }
        return eventTokens;
    }

    public static void saveEventTokens(Map<String, String> map) {
        if (map == null) {
            // A null argument clears the tokens and persists an empty JSON object.
            map = new HashMap<>();
        }
        eventTokens = map;
        JSONObject obj = new JSONObject(map);
        SecurePrefs.putString(StringDecoder.StringDecryptor.decrypt(
                "", ""
        ), obj.toString());
    }
}
