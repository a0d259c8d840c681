/*
 * Sends analytics events to the Facebook App Events logger, created from the application context
 * when the object is built; debuggable builds also turn on SDK debug output for app events.
 * logEvent turns a JSON string of flat key/value pairs into event parameters. logPurchase converts
 * a micro-unit price into revenue and builds a one-item content JSON array, then hands off to
 * logRevenue, which logs the revenue event and then reports a flag event through AnalyticsTracker.
 */
package analytics;

import app.util.AppContextHolder;
import app.util.DeviceUtils;
import app.util.Logger;

import android.os.Bundle;
import android.text.TextUtils;

import core.StringDecryptor;

import analytics2.AnalyticsTracker;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookAnalytics {

    /** 标签 */
    private final String tag =
            StringDecryptor.decrypt("","");
    /** FacebookSdk日志 */
    private boolean debugEnabled = false;
    /** Facebook 记录器 */
    private AppEventsLogger logger;

    public FacebookAnalytics(){
        initLogger();
    }

    private void initLogger(){
        // The logger is created once here, and logEvent and logRevenue return early if it is null.
        logger = AppEventsLogger.newLogger(AppContextHolder.getInstance().getContext());
        debugEnabled = DeviceUtils.isDebuggable();
        if (debugEnabled){
            Logger.debug(tag, StringDecryptor.decrypt("",""));
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
    }

    // 记录事件
    public void logEvent(String name, String extra) {
        if (logger == null) {
            return;
        }
        Bundle params = new Bundle();
        // Malformed or null JSON lands in the empty catch, so the event is still logged, just
        // without parameters.
        try {
            JSONObject extraObj = new JSONObject(extra);
            Iterator<String> iterator = extraObj.keys();
            while (iterator.hasNext()) {
                String k = iterator.next();
                // Only String, Double, Float, Integer and Long values are copied; booleans, nulls,
                // nested objects and arrays are skipped silently.
                if(TextUtils.isEmpty(k) || !extraObj.has(k)) continue;
                Object v = extraObj.get(k);
                if (v instanceof String) {
                    params.putString(k, (String) v);
                } else if (v instanceof Double) {
                    params.putDouble(k, (double) v);
                } else if (v instanceof Float) {
                    params.putFloat(k, (Float) v);
                } else if (v instanceof Integer) {
                    params.putInt(k, (int) v);
                } else if (v instanceof Long) {
                    params.putLong(k, (long) v);
                }
            }
        } catch (Exception ignored) {
        }
        // With no usable parameters the name-only overload is used, so an empty bundle is never
        // sent.
        if (params.isEmpty()) {
            logger.logEvent(name);
        } else {
            logger.logEvent(name, params);
        }
    }

    // 记录购买事件
    public void logPurchase(String orderId, String description, double priceMicros,
                            String currency) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        // Divides micro-units by one million: 4990000 becomes 4.99, and a zero or negative result
        // stops here without logging.
        double revenue = priceMicros / 1000000;
        if (revenue <= 0) {
            return;
        }
        // If building the JSON fails, an empty content string is still passed on to logRevenue.
        String contentData = "";
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(StringDecryptor.decrypt("",""), description);
            // The purchase is described as a single item with quantity 1.
            jsonObject.put(StringDecryptor.decrypt("",""), 1);
            jsonArray.put(jsonObject);
            contentData = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.logRevenue(revenue, currency, contentData);
    }

    //上报收益
    public void logRevenue(double revenue, String currency, String contentData) {
        if (logger == null)return;
        Logger.verbose(tag,
                StringDecryptor.decrypt("","") + revenue
                        + StringDecryptor.decrypt("","") + currency
                        + StringDecryptor.decrypt("","") + contentData
        );
        Bundle bundle = new Bundle();
        bundle.putString(StringDecryptor.decrypt("",""), currency);
        bundle.putInt(StringDecryptor.decrypt("",""), 1);
        bundle.putString(StringDecryptor.decrypt("",""),
                StringDecryptor.decrypt(""
                        ,""));
        bundle.putString(StringDecryptor.decrypt("",""), contentData);
        // The revenue goes in as the event's numeric value, with currency and content data carried
        // in the bundle.
        logger.logEvent(StringDecryptor.decrypt(""
                ,""), revenue, bundle);

        // After the Facebook call, a fixed-name flags event is also sent to AnalyticsTracker with
        // the flags false, false, true.
        AnalyticsTracker.getInstance().trackFlagsEvent(
                StringDecryptor.decrypt(""
                , ""), false, false, true);
    }
}
