package app.config;

import app.data.ConfigModels;

import org.json.JSONObject;
import decoder.StringDecoder;

public class ServerConfigParser {
    public ConfigModels.AdSettings.ServerConfig parse(String response) {
        try {
            ConfigModels.AdSettings.ServerConfig config = new ConfigModels.AdSettings.ServerConfig();
            JSONObject jsonObject = new JSONObject(response);

            String endpointKey = StringDecoder.StringDecryptor.decrypt("", "");
            String endpoint = jsonObject.optString(endpointKey);
            config.endpoint = endpoint;
            String regionKey = StringDecoder.StringDecryptor.decrypt("", "");
            String region = jsonObject.optString(regionKey);
            config.region = region;
            String tokenKey = StringDecoder.StringDecryptor.decrypt("", "");
            String token = jsonObject.optString(tokenKey);
            config.token = token;
            String userAgentKey = StringDecoder.StringDecryptor.decrypt("", "");
            String userAgent = jsonObject.optString(userAgentKey);
            config.userAgent = userAgent;
            String expiryMillisKey = StringDecoder.StringDecryptor.decrypt("", "");
            long expiryMillis = jsonObject.optLong(expiryMillisKey);
            config.expiryMillis = expiryMillis;
            String versionKey = StringDecoder.StringDecryptor.decrypt("", "");
            int version = jsonObject.optInt(versionKey);
            config.version = version;

            return config;
        } catch (Exception e) {
            return null;
        }
    }
}
