/*
 * Wraps JSONObject.put for each value type and swallows every exception, so a failed put leaves
 * the object unchanged and the caller gets no signal. A null object, a null key or a rejected
 * number all end in the empty catch.
 */
package app.util;

import org.json.JSONObject;

public class JsonWriter {

    public static void putString(JSONObject jsonObject, String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
    }

    public static void putBoolean(JSONObject jsonObject, String key, boolean value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
    }

    public static void putLong(JSONObject jsonObject, String key, long value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
    }

    public static void putInt(JSONObject jsonObject, String key, int value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
    }

    /**
     * put(String, double) throws for NaN or infinite values, so such a key is simply not written.
     */
    public static void putDouble(JSONObject jsonObject, String key, double value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
    }

    public static void putObject(JSONObject jsonObject, String key, Object value) {
        try {
            // NaN is checked up front so the put is skipped without relying on the exception.
            if (value instanceof Double && ((Double)value).isNaN()) {
                return;
            }
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
    }
}
