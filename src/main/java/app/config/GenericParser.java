/*
 * Turns a JSON string into a CacheEntry whose value is an AdSettings.RequestState built from a
 * nested response object. The top-level code and key fields are read first. The config and reply
 * sub-objects are serialized back to text and passed to ServerConfigParser and ConfigParser.
 * Placement, retries, timestamps, attempts and extras are read inline. Every JSON key name is
 * fetched from StringDecoder.StringDecryptor.decrypt where it is used. An exception anywhere
 * outside the extras loop discards the partial work and returns null.
 */
package app.config;

import cache.CacheEntry;
import app.data.ConfigModels;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import decoder.StringDecoder;

public class GenericParser<T> {

    /**
     * Returns null for null or empty input and null when the text is not valid JSON. Otherwise it
     * returns an entry whose value is set only when the response object exists.
     */
    public CacheEntry<T> parse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            CacheEntry<T> entry = new CacheEntry<>();
            String codeKey = StringDecoder.StringDecryptor.decrypt("", "");
            // The opt getters return 0 or "" when a key is absent or of the wrong type, so a
            // missing field never throws.
            entry.code = jsonObject.optInt(codeKey);
            String keyField = StringDecoder.StringDecryptor.decrypt("", "");
            entry.key = jsonObject.optString(keyField);

            String responseKey = StringDecoder.StringDecryptor.decrypt("", "");
            // optJSONObject gives null for a missing key or a non-object value. In that case
            // entry.value stays null, while code and key are still filled.
            JSONObject responseObject = jsonObject.optJSONObject(responseKey);

            ConfigModels.AdSettings.RequestState adSettings = new ConfigModels.AdSettings.RequestState();
            if (responseObject != null) {
                String updatedAtKey = StringDecoder.StringDecryptor.decrypt("", "");
                adSettings.updatedAt = responseObject.optLong(updatedAtKey);
                String sessionKeyName = StringDecoder.StringDecryptor.decrypt("", "");
                adSettings.sessionKey = responseObject.optString(sessionKeyName);

                String configKey = StringDecoder.StringDecryptor.decrypt("", "");
                JSONObject configObject = responseObject.optJSONObject(configKey);
                if (configObject != null) {
                    // The sub-object is turned back into a string because ServerConfigParser
                    // parses text. A null result from a failed parse is stored as is.
                    adSettings.config = new ServerConfigParser().parse(configObject.toString());
                }

                String replyKey = StringDecoder.StringDecryptor.decrypt("", "");
                JSONObject replyObject = responseObject.optJSONObject(replyKey);
                if (replyObject != null) {
                    ConfigModels.Config reply = new ConfigParser().parse(replyObject.toString());
                    // A null result from ConfigParser leaves adSettings.response as it was instead
                    // of overwriting it with null.
                    if (reply != null) {
                        adSettings.response = reply;
                    }
                }

                ConfigModels.AdSettings.Placement placement = new ConfigModels.AdSettings.Placement();
                String placementKey = StringDecoder.StringDecryptor.decrypt("", "");
                JSONObject placementObject = responseObject.optJSONObject(placementKey);
                if (placementObject != null) {
                    String minLevelKey = StringDecoder.StringDecryptor.decrypt("", "");
                    placement.minLevel = placementObject.optInt(minLevelKey);
                    String maxLevelKey = StringDecoder.StringDecryptor.decrypt("", "");
                    placement.maxLevel = placementObject.optInt(maxLevelKey);
                    String placementNameKey = StringDecoder.StringDecryptor.decrypt("", "");
                    placement.placementName = placementObject.optString(placementNameKey);
                    String placementIdKey = StringDecoder.StringDecryptor.decrypt("", "");
                    placement.placementId = placementObject.optString(placementIdKey);
                }
                // Placement is assigned even when its object is absent, so adSettings.placement is
                // then a default-constructed Placement rather than null.
                adSettings.placement = placement;

                ConfigModels.AdSettings.Retries retries = new ConfigModels.AdSettings.Retries();
                String retriesKey = StringDecoder.StringDecryptor.decrypt("", "");
                JSONObject retriesObject = responseObject.optJSONObject(retriesKey);
                if (retriesObject != null) {
                    String countKey = StringDecoder.StringDecryptor.decrypt("", "");
                    retries.count = retriesObject.optInt(countKey);
                    // Unlike placement, retries is assigned only when its object exists, so
                    // otherwise the field keeps whatever RequestState starts with.
                    adSettings.retries = retries;
                }

                String expiresAtKey = StringDecoder.StringDecryptor.decrypt("", "");
                adSettings.expiresAt = responseObject.optLong(expiresAtKey);
                String createdAtKey = StringDecoder.StringDecryptor.decrypt("", "");
                adSettings.createdAt = responseObject.optLong(createdAtKey);
                String attemptsKey = StringDecoder.StringDecryptor.decrypt("", "");
                adSettings.attempts = responseObject.optInt(attemptsKey);

                String extrasKey = StringDecoder.StringDecryptor.decrypt("", "");
                JSONObject extrasObject = responseObject.optJSONObject(extrasKey);
                if (extrasObject != null) {
                    // A failure while copying extras is swallowed so the rest of the entry
                    // survives. The map is assigned only after the whole loop finishes, never
                    // half-filled.
                    try {
                        Map<String, Object> extrasMap = new HashMap<>();
                        Iterator<String> keys = extrasObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Every value is stored as its string form, so a number 3 becomes "3"
                            // and a nested object becomes its JSON text.
                            Object value = extrasObject.optString(key);
                            extrasMap.put(key, value);
                        }
                        adSettings.extras = extrasMap;
                    } catch (Exception ignored) {
                    }
                }
                // The cast is unchecked. A caller whose T is not RequestState gets a
                // ClassCastException only when it reads value.
                entry.value = (T) adSettings;
            }

            return entry;
        } catch (Exception e) {
            return null;
        }
    }
}
