package app.ads2;

import app.activities.ActivityStack;
import app.model.ProviderHub;
import app.util.AppUtils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hands the remote ad configuration to AdManager and asks it for the app-open ad.
 */
public class SdkBridge {

    // Ad-network JSON: one flat map of its entries starts the ads SDK and creates the adapters.
    public static void setConfig(String networksJson) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject root = new JSONObject(networksJson);
            Iterator<String> keys = root.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, root.optString(key));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return;
        }
        EventDispatcher.getInstance().setParams(map);
        AdManager.getInstance().sendEvent(map);

        // Adapters created after the first activity still need one to load.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            ProviderHub.getInstance().attachActivity(activity);
        }
    }

    // Config JSON: impression caps of each format.
    public static void setSession(String configJson) {
        AdManager.getInstance().parseSplashConfig(configJson);
        AdManager.getInstance().parseInterstitialConfig(configJson);
        AdManager.getInstance().onConfigReceived(configJson);
    }

    public static void canShow(String placement) {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (AdManager.getInstance().isRewardReady()) {
            AdManager.getInstance().showSplash(activity, placement);
        }
    }
}
