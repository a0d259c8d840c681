/*
 * Static entry points that forward each call to the shared AdBannerManager instance: bindActivity
 * to attachActivity, refresh to pause, clear to resume, logEvent to loadConfig.
 */
package adbanner;

import android.app.Activity;

public class AdBanner {
    public static void bindActivity(Activity activity) {
        AdBannerManager.getInstance().attachActivity(activity);
    }

    public static void refresh() {
        AdBannerManager.getInstance().pause();
    }

    public static void clear() {
        AdBannerManager.getInstance().resume();
    }


    public static void logEvent(int id, String name, String params) {
        AdBannerManager.getInstance().loadConfig(id, name, params);
    }
}
