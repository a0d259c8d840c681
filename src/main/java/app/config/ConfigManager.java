/*
 * Keeps one shared Config, loaded lazily from a stored JSON file through ConfigParser and cached
 * until setConfig replaces it. When the given config has no extras, setConfig pulls the stored
 * file's top-level fields in as extras. Then, only for a cached config with a requestId, it hands
 * header tokens to EventTracker and raw JSON sections to RemoteConfig, AdManager and SdkBridge.
 * getString, getBoolean and getFloat read typed values from those extras and fall back to defaults
 * when the config or key is absent. applyRemoteConfig takes a server response body, writes
 * selected objects to files and SecurePrefs, and sets the RemoteConfig level.
 */
package app.config;

import app.activities.ReviewPrompter;
import app.ads2.AdManager;
import app.ads2.RemoteConfig;
import app.ads2.SdkBridge;
import core.StringDecryptor;
import app.data.ConfigModels.Config;
import app.util.AppUtils;
import app.util.Logger;
import app.util.SecurePrefs;
import analytics.EventTracker;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ConfigManager {
    /**
     * Eagerly created single instance returned by getInstance; every caller shares its
     * cachedConfig.
     */
    private static final ConfigManager INSTANCE = new ConfigManager();

    // Tag used in logs.
    private static final String logTag = StringDecryptor.decrypt("", "");

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    // Cached config, loaded lazily from storage.
    private Config cachedConfig = null;

    /**
     * Replaces cachedConfig.extras with a new map of every top-level key in the stored JSON. It
     * does nothing when the file is empty or unparsable, when the object has no keys, or when no
     * config is cached. For stored {"a":1,"b":{"c":2}} the extras become a→1 and b→the JSONObject
     * {"c":2}.
     */
    private void applyStoredExtras() {
        String raw = readStoredJson();
        if (TextUtils.isEmpty(raw)) return;
        try {
            JSONObject obj = new JSONObject(raw);
            Map<String, Object> map = new HashMap<>();
            // Collect top-level fields. Nested values remain raw JSONObject/JSONArray.
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object val = obj.get(key);
                map.put(key, val);
            }
            if (!map.isEmpty()) {
                // Attach extras to the cached config without transforming any values.
                if (cachedConfig != null) {
                    cachedConfig.extras = map;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns null unless the file has content, ConfigParser yields a config, and that config
     * carries a requestId, so getConfig never caches a stored config without one.
     */
    private Config loadStoredConfig() {
        String raw = AppUtils.readFileContent(StringDecryptor.decrypt("", ""));
        if (TextUtils.isEmpty(raw)) return null;
        Config cfg = new ConfigParser().parse(raw);
        if (cfg == null) return null;
        if (cfg.requestId == null){
            return null;
        }
        return cfg;
    }

    /**
     * Round-trips the file through JSONObject, so callers get null rather than an exception for
     * empty or malformed content.
     */
    private String readStoredJson() {
        String raw = AppUtils.readFileContent(StringDecryptor.decrypt("", ""));
        if (TextUtils.isEmpty(raw)) return null;
        try {
            return new JSONObject(raw).toString();
        } catch (Exception e) {
            return null;
        }
    }

    public void setConfig(Config config) {
        if (config != null) {
            // Cache the given config in memory.
            this.cachedConfig = config;
        }
        // With a null argument the current cache is kept, and this loads from storage only if
        // nothing is cached yet.
        getConfig();
        Map<String, Object> extras = (config == null) ? null : config.extras;
        // Stored extras are applied when the caller brought none, and they may overwrite extras
        // the cached config already had.
        if (config == null || extras == null || extras.isEmpty()) {
            applyStoredExtras();
        }

        // Builds one token per headers entry, taking from each inner map the value under a fixed
        // key; an inner map without that key contributes a null value. An exception, such as null
        // headers, skips the tokens and the prompt but not the publishing steps below.
        if (cachedConfig != null && cachedConfig.requestId != null) {
            Map<String, String> tok = new HashMap<>();
            try {
                for (Map.Entry<String, Map<String, String>> e : cachedConfig.headers.entrySet()) {
                    tok.put(e.getKey(), e.getValue().get(StringDecryptor.decrypt("", "")));
                }
                if (!tok.isEmpty()) {
                    // Flush tokens to EventTracker in raw form; keys/values not altered.
                    EventTracker.saveEventTokens(tok);
                    // Runs only after at least one token was saved, with showPromptIfDue called
                    // before showOnce.
                    ReviewPrompter p = new ReviewPrompter();
                    p.showPromptIfDue();
                    p.showOnce();
                }
            } catch (Exception ignore) {
            }
        }

        // Each section is passed on only when present; otherwise a verbose log line is written.
        if (cachedConfig != null && cachedConfig.requestId != null) {
            // metadata 为空则置空 sessionId
            if (cachedConfig.metadata != null && !cachedConfig.metadata.isEmpty()) {
                // Persist metadata as JSON.
                RemoteConfig.getInstance().saveUserId(new JSONObject(cachedConfig.metadata).toString());
            } else {
                Logger.verbose(logTag, StringDecryptor.decrypt("", ""));
                // With empty metadata an empty session id is stored instead of a user id.
                RemoteConfig.getInstance().saveSessionId("");
            }

            // 将广告位 JSON 字符串保存到 AdManager（仅在非空时）
            if (cachedConfig.layout != null && cachedConfig.layout.raw != null) {
                AdManager.getInstance().parseEnabledConfig(cachedConfig.layout.raw.toString());
            } else {
                Logger.verbose(logTag, StringDecryptor.decrypt("", ""));
            }

            // 将广告网络 JSON 字符串保存到 SdkBridge（仅在非空时）
            if (cachedConfig.networks != null && cachedConfig.networks.raw != null) {
                SdkBridge.setConfig(cachedConfig.networks.raw.toString());
            } else {
                Logger.verbose(logTag, StringDecryptor.decrypt("", ""));
            }

            // 将配置 JSON 字符串保存到 SdkBridge（仅在非空时）
            if (cachedConfig.placements != null && cachedConfig.placements.raw != null) {
                SdkBridge.setSession(cachedConfig.placements.raw.toString());
            } else {
                Logger.verbose(logTag, StringDecryptor.decrypt("", ""));
            }
        } else {
            // Reached when no config is cached or it lacks a requestId, so nothing is published.
            Logger.verbose(logTag, StringDecryptor.decrypt("", ""));
        }

    }

    /**
     * If storage yields null, cachedConfig stays null and the file is read again on every later
     * call until a config loads.
     */
    public Config getConfig() {
        if (cachedConfig == null) {
            cachedConfig = loadStoredConfig();
        }
        return cachedConfig;
    }

    /**
     * A missing config, missing extras or missing key all log the key and return an empty string.
     * A null value makes toString throw, which is caught and also yields an empty string.
     */
    public String getString(String key) {
        Config c = getConfig();
        // Extras are stored raw from persisted JSON; we perform minimal type handling.
        Map<String, Object> ex = (c == null) ? null : c.extras;
        if (ex == null || !ex.containsKey(key)) {
            Logger.verbose(logTag, StringDecryptor.decrypt("", "") + key);
            return "";
        }
        try {
            // Convert as-is to string (including JSONObject/JSONArray toString).
            return ex.get(key).toString();
        } catch (Exception ignored) {
            return "";
        }
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Only the literal words true or false, in any case, reach parseBoolean; anything else goes to
     * the numeric fallback. For example "TRUE" gives true, "1" or 1.0 gives true, and "0" or "yes"
     * gives defaultValue.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        Config c = getConfig();
        // Return the parsed value as-is; no heuristic conversions beyond explicit rule below.
        Map<String, Object> ex = (c == null) ? null : c.extras;
        if (ex == null || !ex.containsKey(key)) {
            Logger.verbose(logTag, StringDecryptor.decrypt("", "") + key);
            return defaultValue;
        }
        // Accept "true"/"false"; if boolean parsing fails, numeric 1 is treated as true.
        String str = ex.get(key).toString();
        boolean parsed;
        try {
            if (!str.equalsIgnoreCase("true") && !str.equalsIgnoreCase("false")) {
                throw new IllegalArgumentException(str);
            }
            parsed = Boolean.parseBoolean(str);
        } catch (Exception ignored) {
            parsed = defaultValue;
            try {
                double d = Double.parseDouble(str);
                if (d == 1.0) parsed = true;
            } catch (Exception ignored2) {
            }
        }
        return parsed;
    }

    /**
     * Parses the value's string form, so Integer 3 gives 3.0f and "2.5" gives 2.5f, while a
     * non-numeric value returns defaultValue.
     */
    public float getFloat(String key, float defaultValue) {
        Config c = getConfig();
        // Return numeric as parsed float; no clamping or scaling applied.
        Map<String, Object> ex = (c == null) ? null : c.extras;
        if (ex == null || !ex.containsKey(key)) {
            Logger.verbose(logTag, StringDecryptor.decrypt("", "") + key);
            return defaultValue;
        }
        String raw = ex.get(key).toString();
        try {
            return Float.parseFloat(raw);
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    /**
     * Expects a top-level object holding a data object. A missing data object or any parse failure
     * ends silently, and writes made before the failure are kept.
     */
    public void applyRemoteConfig(String body) {
        try {
            JSONObject j = new JSONObject(body);
            JSONObject data = j.getJSONObject(StringDecryptor.decrypt("", ""));
            if (data.has(StringDecryptor.decrypt("", ""))){
                JSONObject config = data.getJSONObject(StringDecryptor.decrypt("", ""));

                if (config.has(StringDecryptor.decrypt("", ""))) {
                    // Writes the inner object to its own file through saveJsonObject.
                    saveJsonObject(config.optJSONObject(StringDecryptor.decrypt("", "")));
                }

                // A non-empty string value is stored in SecurePrefs, and only then is the whole
                // config object written to a file, so the two are updated together.
                if (config.has(StringDecryptor.decrypt("", ""))) {
                    String value = config.getString(StringDecryptor.decrypt("", ""));
                    if (!TextUtils.isEmpty(value)) {
                        SecurePrefs.putString(StringDecryptor.decrypt("", ""), value);
                        String json = config.toString();
                        if (!TextUtils.isEmpty(json)) {
                            AppUtils.writeFile(StringDecryptor.decrypt("", ""), json);
                        }
                    }
                }
                
            }


            if (data.has(StringDecryptor.decrypt("", ""))){
                JSONObject eventStrategyObj = data.optJSONObject(StringDecryptor.decrypt("", ""));
                if(eventStrategyObj!=null){
                    int vma = eventStrategyObj.optInt(StringDecryptor.decrypt("", ""));
                    RemoteConfig.getInstance().setLevel(vma);
                }else{
                    // A strategy entry that is not an object resets the level to 0; an object
                    // lacking the inner key also gives 0 through optInt.
                    RemoteConfig.getInstance().setLevel(0);
                }
            }


        } catch (Exception ignored) {
        }
    }


    /**
     * Writes nothing for a null or empty object, so an earlier file is left in place; write errors
     * are swallowed.
     */
    public void saveJsonObject(JSONObject sdkConfigObj) {
        try {
            String json = sdkConfigObj != null && sdkConfigObj.length() > 0 ? sdkConfigObj.toString() : "";
            if (!TextUtils.isEmpty(json)) {
                AppUtils.writeFile(StringDecryptor.decrypt("", ""), json);
            }
        } catch (Exception ignore) {
        }
    }
}
