/*
 * Reads typed values from a JSONObject and returns the caller's default when the key is absent or
 * the read fails. Each method checks has(key) before calling the matching getter. A type mismatch,
 * and a null object or key, raise exceptions that the catch turns into the default, so no method
 * here throws.
 */
package app.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class SafeJsonReader {
    public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
        try {
            // An absent key skips the getter and returns the default directly.
            if (jsonObject.has(key)) {
                // getInt also coerces numbers and numeric strings, so a stored 3.7 returns 3,
                // while a value like "abc" throws and yields the default.
                return jsonObject.getInt(key);
            }
            return defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long getLong(JSONObject jsonObject, String key, long defaultValue) {
        try {
            if (jsonObject.has(key)) {
                return jsonObject.getLong(key);
            }
            return defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double getDouble(JSONObject jsonObject, String key, double defaultValue) {
        try {
            if (jsonObject.has(key)) {
                return jsonObject.getDouble(key);
            }
            return defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
        try {
            if (jsonObject.has(key)) {
                // getBoolean accepts a Boolean or the strings "true" and "false" in any case; a
                // value like "yes" throws and yields the default.
                return jsonObject.getBoolean(key);
            }
            return defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * defaultValue may be null here and in the two methods below, and is then returned as is.
     */
    public static String getString(JSONObject jsonObject, String key, String defaultValue) {
        try {
            if (jsonObject.has(key)) {
                return jsonObject.getString(key);
            }
            return defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static JSONArray getJSONArray(JSONObject jsonObject, String key, JSONArray defaultValue) {
        try {
            if (jsonObject.has(key)) {
                return jsonObject.getJSONArray(key);
            }
            return defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String key, JSONObject defaultValue) {
        try {
            if (jsonObject.has(key)) {
                return jsonObject.getJSONObject(key);
            }
            return defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
