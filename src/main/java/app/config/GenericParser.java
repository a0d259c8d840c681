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

    public CacheEntry<T> parse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            CacheEntry<T> entry = new CacheEntry<>();
            String codeKey = StringDecoder.StringDecryptor.decrypt("", "");
            int code = jsonObject.optInt(codeKey);
            entry.code = code;
            String keyField = StringDecoder.StringDecryptor.decrypt("", "");
            String keyValue = jsonObject.optString(keyField);
            entry.key = keyValue;

            String responseKey = StringDecoder.StringDecryptor.decrypt("", "");
            JSONObject responseObject = jsonObject.optJSONObject(responseKey);

            ConfigModels.AdSettings.RequestState adSettings = new ConfigModels.AdSettings.RequestState();
            if (responseObject != null) {
                String updatedAtKey = StringDecoder.StringDecryptor.decrypt("", "");
                long updatedAt = responseObject.optLong(updatedAtKey);
                adSettings.updatedAt = updatedAt;
                String sessionKeyName = StringDecoder.StringDecryptor.decrypt("", "");
                String sessionKey = responseObject.optString(sessionKeyName);
                adSettings.sessionKey = sessionKey;

                String configKey = StringDecoder.StringDecryptor.decrypt("", "");
                JSONObject configObject = responseObject.optJSONObject(configKey);
                if (configObject != null) {
                    ConfigModels.AdSettings.ServerConfig config = new ServerConfigParser().parse(configObject.toString());
                    adSettings.config = config;
                }

                String replyKey = StringDecoder.StringDecryptor.decrypt("", "");
                JSONObject replyObject = responseObject.optJSONObject(replyKey);
                if (replyObject != null) {
                    ConfigModels.Config reply = new ConfigParser().parse(replyObject.toString());
                    if (reply != null) {
                        adSettings.response = reply;
                    }
                }

                ConfigModels.AdSettings.Placement placement = new ConfigModels.AdSettings.Placement();
                String placementKey = StringDecoder.StringDecryptor.decrypt("", "");
                JSONObject placementObject = responseObject.optJSONObject(placementKey);
                if (placementObject != null) {
                    String minLevelKey = StringDecoder.StringDecryptor.decrypt("", "");
                    int minLevel = placementObject.optInt(minLevelKey);
                    placement.minLevel = minLevel;
                    String maxLevelKey = StringDecoder.StringDecryptor.decrypt("", "");
                    int maxLevel = placementObject.optInt(maxLevelKey);
                    placement.maxLevel = maxLevel;
                    String placementNameKey = StringDecoder.StringDecryptor.decrypt("", "");
                    String placementName = placementObject.optString(placementNameKey);
                    placement.placementName = placementName;
                    String placementIdKey = StringDecoder.StringDecryptor.decrypt("", "");
                    String placementId = placementObject.optString(placementIdKey);
                    placement.placementId = placementId;
                }
                adSettings.placement = placement;

                ConfigModels.AdSettings.Retries retries = new ConfigModels.AdSettings.Retries();
                String retriesKey = StringDecoder.StringDecryptor.decrypt("", "");
                JSONObject retriesObject = responseObject.optJSONObject(retriesKey);
                if (retriesObject != null) {
                    String countKey = StringDecoder.StringDecryptor.decrypt("", "");
                    int count = retriesObject.optInt(countKey);
                    retries.count = count;
                    adSettings.retries = retries;
                }

                String expiresAtKey = StringDecoder.StringDecryptor.decrypt("", "");
                long expiresAt = responseObject.optLong(expiresAtKey);
                adSettings.expiresAt = expiresAt;
                String createdAtKey = StringDecoder.StringDecryptor.decrypt("", "");
                long createdAt = responseObject.optLong(createdAtKey);
                adSettings.createdAt = createdAt;
                String attemptsKey = StringDecoder.StringDecryptor.decrypt("", "");
                int attempts = responseObject.optInt(attemptsKey);
                adSettings.attempts = attempts;

                String extrasKey = StringDecoder.StringDecryptor.decrypt("", "");
                JSONObject extrasObject = responseObject.optJSONObject(extrasKey);
                if (extrasObject != null) {
                    try {
                        Map<String, Object> extrasMap = new HashMap<>();
                        Iterator<String> keys = extrasObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            Object value = extrasObject.optString(key);
                            extrasMap.put(key, value);
                        }
                        adSettings.extras = extrasMap;
                    } catch (Exception ignored) {
                    }
                }
                entry.value = (T) adSettings;
            }

            return entry;
        } catch (Exception e) {
            return null;
        }
    }
}
