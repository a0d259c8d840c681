/*
 * Lazily created singleton that writes to SecurePrefs under fixed Keys entries. It stores a
 * session id, either given directly or pulled out of a metadata JSON string, and a level integer.
 */
package app.ads2;

import app.model.Keys;
import app.util.AppUtils;
import app.util.SecurePrefs;

import org.json.JSONObject;

/**
 * Keeps the event token from the remote metadata (read by AnalyticsTracker.trackAdjustCallback)
 * and the event-strategy level.
 */
public class RemoteConfig {

    private static RemoteConfig instance;

    public static RemoteConfig getInstance() {
        if (instance == null) {
            synchronized (RemoteConfig.class) {
                if (instance == null) instance = new RemoteConfig();
            }
        }
        return instance;
    }

    /**
     * Parse errors are logged and swallowed, so bad JSON writes nothing. A JSON without the key
     * still writes, because optString returns the library default instead of failing.
     */
    public void saveUserId(String metadataJson) {
        try {
            JSONObject metadata = new JSONObject(metadataJson);
            saveSessionId(metadata.optString(Keys.KEY_01));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public void saveSessionId(String sessionId) {
        SecurePrefs.putString(Keys.KEY_01, sessionId);
    }

    public String getSessionId() {
        return SecurePrefs.getString(Keys.KEY_01, "");
    }

    public void setLevel(int level) {
        SecurePrefs.putInt(Keys.KEY_02, level);
    }
}
