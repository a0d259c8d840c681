/*
 * Builds an AdSettings.ServerConfig from a JSON string, filling each field from a key name
 * returned by StringDecoder.StringDecryptor.decrypt.
 */
package app.config;

import app.data.ConfigModels;

import org.json.JSONObject;
import decoder.StringDecoder;

public class ServerConfigParser {
    /**
     * Returns null if building the JSONObject throws. Absent or mistyped fields become "" for
     * strings and 0 for the long and int fields, through the opt getters.
     */
    public ConfigModels.AdSettings.ServerConfig parse(String response) {
        try {
            ConfigModels.AdSettings.ServerConfig config = new ConfigModels.AdSettings.ServerConfig();
            JSONObject jsonObject = new JSONObject(response);

            String endpointKey = StringDecoder.StringDecryptor.decrypt("", "");
            config.endpoint = jsonObject.optString(endpointKey);
            String regionKey = StringDecoder.StringDecryptor.decrypt("", "");
            config.region = jsonObject.optString(regionKey);
            String tokenKey = StringDecoder.StringDecryptor.decrypt("", "");
            config.token = jsonObject.optString(tokenKey);
            String userAgentKey = StringDecoder.StringDecryptor.decrypt("", "");
            config.userAgent = jsonObject.optString(userAgentKey);
            String expiryMillisKey = StringDecoder.StringDecryptor.decrypt("", "");
            config.expiryMillis = jsonObject.optLong(expiryMillisKey);
            String versionKey = StringDecoder.StringDecryptor.decrypt("", "");
            config.version = jsonObject.optInt(versionKey);

            return config;
        } catch (Exception e) {
            return null;
        }
    }
}
