/*
 * Plain mutable data holders with public fields and no logic. Nothing here validates input or sets
 * defaults, so an absent field keeps Java's zero, false or null, and readers must check for null.
 */
package app.data;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// Models filled by ConfigParser, ServerConfigParser and GenericParser.
public class ConfigModels {

    public static class Config {
        public Volume volume;
        public Map<String, Map<String, String>> headers;
        public Map<String, Object> extras;
        public Slots slots;
        public Networks networks;
        public Placements placements;
        public Map<String, Object> metadata;
        public Layout layout;
        public String adUnitId;
        public String requestId;
    }

    public static class Volume {
        public float level;
    }

    public static class Slots {
        /**
         * The undigested JSON object is kept next to the typed lists, so callers can read entries
         * the lists do not model.
         */
        public JSONObject raw;
        public List<Dimension> dimensions;
        public List<PriceBid> bids;
    }

    public static class Dimension {
        public int width;
        public String name;
        public int height;
    }

    public static class PriceBid {
        public String code;
        public double price;
        public String currency;
    }

    public static class Networks {
        public JSONObject raw;
        public List<Creative> adapters;
        public List<PriceBid> bids;
    }

    public static class Creative {
        public int width;
        public String url;
    }

    public static class Placements {
        public JSONObject raw;
        public List<Creative> creatives;
        public List<PriceBid> bids;
    }

    public static class Label {
        public String label;
    }

    public static class Layout {
        public JSONObject raw;
        public int gravity;
        public int paddingLeft;
        public int paddingTop;
        public int paddingRight;
    }

    public static class AdSettings {

        /**
         * Top-level object of a remote-config answer as RemoteConfigManager keeps it. config
         * supplies the endpoint and the Adjust token, response goes to ConfigManager.setConfig,
         * and retries.count caps HttpRequestManager's attempts.
         */
        public static class RequestState {
            public long updatedAt;
            public String sessionKey;
            public ServerConfig config;
            public Config response;
            public Placement placement;
            public Retries retries;
            public long expiresAt;
            public long createdAt;
            public int attempts;
            public Map<String, Object> extras;
        }

        public static class ServerConfig {
            /**
             * RemoteConfigManager.isEndpointValid only checks that this is non-empty.
             */
            public String endpoint;
            public String region;
            /**
             * EventRouterInitializer starts Adjust with this value the first time it is non-empty.
             */
            public String token;
            public String userAgent;
            public long expiryMillis;
            public int version;
        }

        public static class Placement {
            public int minLevel;
            public int maxLevel;
            public String placementName;
            public String placementId;
        }

        /**
         * When this object is absent, RemoteConfigManager.getRetryLimit returns 0, which gives
         * every HttpRequestManager request a single attempt.
         */
        public static class Retries {
            public int count;
        }
    }
}
