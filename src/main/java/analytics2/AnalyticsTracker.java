/*
 * Builds analytics payloads as JSONObjects for app, session, ad, commerce, deeplink and error
 * events, and passes each one to EventBatcher.logEvent. Some ad revenue and callback data also
 * goes to Adjust, to a Firebase logger and to the session page handler. One process-wide instance
 * holds timing fields and a per-name counter map. trackTimedEvent and computeElapsed read and
 * update that state, so the gaps they report depend on the order in which named events arrive.
 * routeEvent takes an incoming JSON envelope and picks the timed, raw, SDK or generic path for it.
 * SecurePrefs stores version codes and content hashes so that some events are sent once per
 * version code or once per distinct content.
 */
package analytics2;

import app.ads2.RemoteConfig;
import app.ads2.SdkBridge;
import app.ads2.Session;
import app.model.AdItem;
import app.session.SessionManager;
import app.util.AppContextHolder;
import app.util.AppUtils;
import app.util.DeviceInfo;
import app.util.JsonWriter;
import app.util.Logger;
import app.util.SecurePrefs;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.facebook.FacebookSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import decoder.StringDecoder;

// Builds analytics events and hands them to the event batcher and to Adjust.
public class AnalyticsTracker {

    /**
     * Created lazily by getInstance and then shared by every caller in the process.
     */
    private static AnalyticsTracker instance;
    /**
     * Guards only the read-check-write sequence in isEventAllowed. The timing fields, eventCount
     * and eventCounts are read and written without it.
     */
    private final Object lock = new Object();

    /**
     * Timestamps in milliseconds from System.currentTimeMillis. They stay zero until the matching
     * event sets them, so a gap measured against an unset field equals the whole current time, for
     * example now - 0 = now.
     */
    private long lastTime = 0, sessionStartTime = 0, lastResumeTime = 0;
    private long activityStartTime = 0, lastActivityEndTime = 0;
    private long lastAppStartTime = 0, lastLaunchTime = 0;
    protected long lastTimerTime = 0;
    /**
     * Grows through addEventCount and goes back to zero once trackSessionEvent has handed its
     * value to the batcher.
     */
    private int eventCount = 0;
    /**
     * Counts how many times each event name has passed through trackTimedEvent since this instance
     * was created. It is held only in memory, so the counts start again from one after a process
     * restart.
     */
    private final Map<String, Integer> eventCounts = new HashMap<>();

    private AnalyticsTracker() {}

    /**
     * Double-checked creation: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads from both constructing one.
     */
    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) instance = new AnalyticsTracker();
            }
        }
        return instance;
    }

    // Returns false when the event should be sent: it was never stored before,
    // or the app's version code has grown since it was stored.
    private boolean isEventAllowed(JSONObject eventJson) {
        // A null payload counts as "not allowed", so trackGatedEvent drops it without sending.
        if (eventJson == null) return true;
        try {
            synchronized (lock) {
                String eventName = eventJson.optString(StringDecoder.StringDecryptor.decrypt("", ""));
                // The installed app's version code is compared with the code stored under the
                // event name, which decides whether this version has already sent the event.
                int currentCode = AppUtils.getVersionCode(AppContextHolder.getInstance().getContext());
                if (!TextUtils.isEmpty(eventName)) {
                    // A stored -1 means the event name has never been recorded.
                    int prevCode = SecurePrefs.getInt(eventName, -1);
                    // First sighting: the current code is stored and the event is sent. The
                    // exception is a version lookup that returned -1, which also gives true.
                    // Example: nothing stored and code 42 stores 42 and returns false (send). A
                    // later call on 42 finds 42 is not greater than 42 and returns true (skip).
                    // After an upgrade to 43, the code 43 is stored and the event is sent again.
                    if (prevCode == -1) {
                        SecurePrefs.putInt(eventName, currentCode);
                        if (currentCode != -1) return false;
                    } else if (currentCode > prevCode) {
                        SecurePrefs.putInt(eventName, currentCode);
                        return false;
                    }
                }
                return true;
            }
        } catch (Exception e) {
            // A failure while checking returns true, so the event is not sent.
            AppUtils.logException(e); return true;
        }
    }

    /**
     * Returns true only when the envelope's event field matches a fixed key (ignoring case) and a
     * nested object is present, after logging that object. Otherwise it returns false, so
     * routeEvent goes on to its generic dispatch.
     */
    private boolean trySendSdkEvent(JSONObject eventJson) {
        try {
            String event = eventJson.optString(StringDecoder.StringDecryptor.decrypt("", ""));
            if (StringDecoder.StringDecryptor.decrypt("", "").equalsIgnoreCase(event)) {
                JSONObject data = eventJson.optJSONObject(StringDecoder.StringDecryptor.decrypt("", ""));
                if (data != null) {
                    EventBatcher.getInstance()
                            .logEvent(StringDecoder.StringDecryptor.decrypt("", ""), data);
                    return true;
                }
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Both events go through the version-code gate, so each one is sent at most once per installed
     * version code unless stored prefs are cleared.
     */
    public void trackSdkInfo() {
        trackGatedEvent(StringDecoder.StringDecryptor.decrypt("", ""), FacebookSdk.getSdkVersion());
        trackGatedEvent(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", ""));
    }

    /**
     * Wraps the key and value in a two-field object and logs it. Any JSON or batcher error is
     * swallowed, so the caller gets no signal of failure.
     */
    public void sendStringPair(String key, String value) {
        try {
            JSONObject data = new JSONObject();
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), key);
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), value);
            EventBatcher.getInstance()
                    .logEvent(StringDecoder.StringDecryptor.decrypt("", ""), data);
        } catch (Exception ignored) {}
    }

    /**
     * Builds the same two-field shape as sendStringPair and logs it through the batcher. Errors
     * are dropped silently here as well.
     */
    public void sendStringPairEvent(String key, String value) {
        try {
            JSONObject data = new JSONObject();
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), key);
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), value);
            EventBatcher.getInstance()
                    .logEvent(StringDecoder.StringDecryptor.decrypt("", ""), data);
        } catch (Exception ignored) {}
    }

    /**
     * routeEvent tries this check before trySendSdkEvent. It logs the nested object only when the
     * outer event field matches a fixed key and the object exists. A false result lets the next
     * check run.
     */
    private boolean trySendRawEvent(JSONObject eventJson) {
        try {
            String event = eventJson.optString(StringDecoder.StringDecryptor.decrypt("", ""));
            if (StringDecoder.StringDecryptor.decrypt("", "").equalsIgnoreCase(event)) {
                JSONObject val = eventJson.optJSONObject(StringDecoder.StringDecryptor.decrypt("", ""));
                if (val != null) {
                    EventBatcher.getInstance()
                            .logEvent(StringDecoder.StringDecryptor.decrypt("", ""), val);
                    return true;
                }
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Builds one payload from several parts: the name, the time since session start, a running
     * per-name count, the gap from computeElapsed, a first-launch flag, an optional host parsed
     * from extraInfo, and a stored ad counter. Any exception drops the whole event.
     */
    public void trackTimedEvent(String eventName, String extraInfo) {
        try {
            JSONObject data = new JSONObject();
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), eventName);
            long now = System.currentTimeMillis();

            // This check ignores case, while the later name checks use exact equals. One name
            // therefore skips the session-time field even when its casing differs.
            if (!StringDecoder.StringDecryptor.decrypt("", "").equalsIgnoreCase(eventName)) {
                long sessionTime = Session.sinceStart(now);
                data.put(StringDecoder.StringDecryptor.decrypt("", ""), sessionTime);
            }

            // running count of this event name
            if (eventCounts.containsKey(eventName)) {
                // The count increases by one per call for the same name, for example 1 on the
                // first call, then 2 and 3, and it is written back so the next call continues from
                // it.
                int count = eventCounts.get(eventName) + 1;
                data.put(StringDecoder.StringDecryptor.decrypt("", ""), count);
                eventCounts.put(eventName, count);
            } else {
                data.put(StringDecoder.StringDecryptor.decrypt("", ""), 1);
                eventCounts.put(eventName, 1);
            }

            if (!StringDecoder.StringDecryptor.decrypt("", "").equals(eventName)) {
                // computeElapsed also moves the stored timestamps forward, so it must be called
                // only once per event. A zero result leaves the field out, which happens for the
                // first name it handles or when two events fall in the same millisecond.
                long eventLen = computeElapsed(now, eventName);
                if (eventLen != 0) data.put(StringDecoder.StringDecryptor.decrypt("", ""), eventLen);
                // 0 is sent on the first launch and 1 on any later launch.
                data.put(StringDecoder.StringDecryptor.decrypt("", ""),
                        Session.isFirstLaunch() ? 0 : 1);
            }

            // The host is added only for names listed in isTimedEventType and only when extraInfo
            // is non-empty. trackSimpleEvent passes null, so its events never carry a host.
            if (isTimedEventType(eventName) && !TextUtils.isEmpty(extraInfo)) {
                String host = AppUtils.parseHost(extraInfo);
                if (!TextUtils.isEmpty(host))
                    data.put(StringDecoder.StringDecryptor.decrypt("", ""), host);
            }

            // The counter is read from SecurePrefs with a default of 0 when nothing is stored yet.
            int adCount = SecurePrefs.getInt(
                    StringDecoder.StringDecryptor.decrypt("", ""), 0);
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), adCount);

            EventBatcher.getInstance()
                    .logEvent(StringDecoder.StringDecryptor.decrypt("", ""), data);
        } catch (Exception ignored) {}
    }

    /**
     * The batcher is called only when isEventAllowed returns false. That means either a first send
     * or a send after the version code has grown.
     */
    public void trackGatedEvent(String eventName, String value) {
        try {
            JSONObject data = new JSONObject();
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), eventName);
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), value);
            if (!isEventAllowed(data)) {
                EventBatcher.getInstance()
                        .logEvent(StringDecoder.StringDecryptor.decrypt("", ""), data);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Both the event-name field and its fixed value come from StringDecoder, so callers supply
     * only the integer.
     */
    public void trackIntEvent(int value) {
        try {
            JSONObject data = new JSONObject();
            data.put(StringDecoder.StringDecryptor.decrypt("", ""),
                    StringDecoder.StringDecryptor.decrypt("", ""));
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), value);
            EventBatcher.getInstance()
                    .logEvent(StringDecoder.StringDecryptor.decrypt("", ""), data);
        } catch (Exception ignored) {}
    }

    /**
     * trackAdEvent drops events whose names match either of these two values.
     */
    private boolean isSpecialEvent(String eventName) {
        return StringDecoder.StringDecryptor.decrypt("", "").equals(eventName)
                || StringDecoder.StringDecryptor.decrypt("", "").equals(eventName);
    }

    /**
     * Sends the stored value only when its hashCode differs from the hash saved after the last
     * successful send. An empty or missing value sends nothing.
     */
    public void trackAppInfoOnce() {
        String deviceInfo = AppUtils.readStoredValue();
        if (TextUtils.isEmpty(deviceInfo)) return;
        int lastHash = SecurePrefs.getInt(
                StringDecoder.StringDecryptor.decrypt("", ""), -1);
        if (lastHash == -1 || lastHash != deviceInfo.hashCode()) {
            try {
                JSONObject data = new JSONObject();
                // Only the first 300 characters are sent, while the digest covers the full text.
                // Example: a 450-character value sends characters 0 to 299 and a digest of all
                // 450.
                if (deviceInfo.length() > 300)
                    data.put(StringDecoder.StringDecryptor.decrypt("", ""),
                            deviceInfo.substring(0, 300));
                else
                    data.put(StringDecoder.StringDecryptor.decrypt("", ""), deviceInfo);
                data.put(StringDecoder.StringDecryptor.decrypt("", ""),
                        AppUtils.hexDigest(deviceInfo));
                data.put(StringDecoder.StringDecryptor.decrypt("", ""),
                        StringDecoder.StringDecryptor.decrypt("", ""));
                data.put(StringDecoder.StringDecryptor.decrypt("", ""),
                        StringDecoder.StringDecryptor.decrypt("", ""));
                EventBatcher.getInstance()
                        .logEvent(StringDecoder.StringDecryptor.decrypt("", ""), data);
                // The file is deleted and the hash saved only after logEvent returns. If building
                // or logging throws, both steps are skipped and a later call tries again.
                AppUtils.deleteStoredFile();
                SecurePrefs.putInt(
                        StringDecoder.StringDecryptor.decrypt("", ""),
                        deviceInfo.hashCode());
            } catch (Exception ignored) {}
        }
    }

    /**
     * Fallback used when no other route matched. The envelope's event field becomes the batcher
     * event name and its nested object becomes the data, which may be null when that object is
     * absent.
     */
    private void dispatchEvent(JSONObject eventJson) {
        try {
            String event = eventJson.optString(StringDecoder.StringDecryptor.decrypt("", ""));
            JSONObject value = eventJson.optJSONObject(StringDecoder.StringDecryptor.decrypt("", ""));
            EventBatcher.getInstance().logEvent(event, value);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Copies the Adjust-style response fields into one payload. The token and callback id are
     * added only when non-empty, while the other fields are put as given.
     */
    public void trackCommerceEvent(String eventName, boolean willRetry, String adid,
            String message, String timestamp, String eventToken, String callbackId, JSONObject jsonResponse) {
        try {
            JSONObject data = new JSONObject();
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), eventName);
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), willRetry);
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), adid);
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), message);
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), timestamp);
            if (!TextUtils.isEmpty(eventToken))
                data.put(StringDecoder.StringDecryptor.decrypt("", ""), eventToken);
            if (!TextUtils.isEmpty(callbackId))
                data.put(StringDecoder.StringDecryptor.decrypt("", ""), callbackId);
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), jsonResponse);
            EventBatcher.getInstance()
                    .logEvent(StringDecoder.StringDecryptor.decrypt("", ""), data);
        } catch (Exception ignored) {}
    }

    public void trackAdEvent(String eventName, String adType, AdItem info) {
        // One name takes the full ad path with Adjust, Firebase and the page handler. Names
        // matched by isSpecialEvent are dropped. Every other name goes to sendAdRevenueJson.
        if (StringDecoder.StringDecryptor.decrypt("", "").equals(eventName)) {
            sendAdEventJson(eventName, adType, info);
        } else if (!isSpecialEvent(eventName)) {
            // info is dereferenced here outside any try block, so a null info throws to the caller
            // on this branch. Tag and author are passed twice and fill both the category and host
            // parameters.
            sendAdRevenueJson(eventName, adType, info.getTag(), info.getAuthor(),
                    info.getPrice(), info.getLandingUrl(), info.getSubtitle(),
                    info.getTag(), info.getAuthor());
        }
    }

    public void trackSimpleEvent(String eventName) {
        // Passes null for extraInfo, so no host field is added.
        trackTimedEvent(eventName, null);
    }

    /**
     * Each optional field is added only when it is non-empty, so the payload can hold just the
     * event name.
     */
    public void trackOptionalFields(String eventName, String opt1, String opt2, String opt3) {
        try {
            JSONObject data = new JSONObject();
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), eventName);
            if (!TextUtils.isEmpty(opt1))
                data.put(StringDecoder.StringDecryptor.decrypt("", ""), opt1);
            if (!TextUtils.isEmpty(opt2))
                data.put(StringDecoder.StringDecryptor.decrypt("", ""), opt2);
            if (!TextUtils.isEmpty(opt3))
                data.put(StringDecoder.StringDecryptor.decrypt("", ""), opt3);
            EventBatcher.getInstance()
                    .logEvent(StringDecoder.StringDecryptor.decrypt("", ""), data);
        } catch (Exception ignored) {}
    }

    /**
     * Checks run in order: three named matches, each recorded as a timed event, then the raw
     * check, the SDK check and the generic dispatch. The first match wins.
     */
    public void routeEvent(JSONObject eventJson) {
        if (matchesEventName(eventJson, StringDecoder.StringDecryptor.decrypt("", ""))) {
            trackSimpleEvent(StringDecoder.StringDecryptor.decrypt("", ""));
        } else if (matchesEventName(eventJson, StringDecoder.StringDecryptor.decrypt("", ""))) {
            trackSimpleEvent(StringDecoder.StringDecryptor.decrypt("", ""));
        } else if (matchesEventName(eventJson, StringDecoder.StringDecryptor.decrypt("", ""))) {
            trackSimpleEvent(StringDecoder.StringDecryptor.decrypt("", ""));
            // For the third name, a nested config object can also trigger SdkBridge.canShow. This
            // happens only when this is not the first launch and the config's flag equals 1.
            JSONObject cfg = eventJson.optJSONObject(
                    StringDecoder.StringDecryptor.decrypt("", ""));
            if (cfg != null && !Session.isFirstLaunch()
                    && cfg.optInt(StringDecoder.StringDecryptor.decrypt("", ""), 0) == 1) {
                SdkBridge.canShow("");
            }
        } else if (!trySendRawEvent(eventJson) && !trySendSdkEvent(eventJson)) {
            dispatchEvent(eventJson);
        }
    }

    /**
     * Sends an Adjust event whose token comes from RemoteConfig. When that token is empty nothing
     * is sent. The event type and optional data are nested in a JSON object that is attached as
     * one string callback parameter.
     */
    public void trackAdjustCallback(String eventType, JSONObject dataObj) {
        try {
            String eventToken = RemoteConfig.getInstance().getSessionId();
            if (TextUtils.isEmpty(eventToken)) return;

            AdjustEvent adjustEvent = new AdjustEvent(eventToken);

            JSONObject root = new JSONObject();
            JSONObject info = new JSONObject();
            info.put(StringDecoder.StringDecryptor.decrypt("", ""), eventType);
            if (dataObj != null)
                info.put(StringDecoder.StringDecryptor.decrypt("", ""), dataObj);

            root.put(StringDecoder.StringDecryptor.decrypt("", ""),
                    StringDecoder.StringDecryptor.decrypt("", ""));
            root.put(StringDecoder.StringDecryptor.decrypt("", ""), info);

            adjustEvent.addCallbackParameter(StringDecoder.StringDecryptor.decrypt("", ""),
                    root.toString());

            long firstLaunch = DeviceInfo.getStoredLong();
            // DeviceInfo returns -1 when no value is stored, and the parameter is left out in that
            // case.
            if (firstLaunch != -1)
                adjustEvent.addCallbackParameter(
                        StringDecoder.StringDecryptor.decrypt("", ""),
                        String.valueOf(firstLaunch));
            // A send-time value is added to every callback that reaches this point.
            adjustEvent.addCallbackParameter(StringDecoder.StringDecryptor.decrypt("", ""),
                    String.valueOf(AppUtils.getCurrentTime()));

            Adjust.trackEvent(adjustEvent);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Compares the expected name, ignoring case, with a field inside the nested object. This
     * applies only when the outer event field matches a fixed key. An empty expected name, a
     * non-matching outer field or a missing nested object gives false.
     */
    private boolean matchesEventName(JSONObject json, String expected) {
        try {
            if (TextUtils.isEmpty(expected)) return false;
            String event = json.optString(StringDecoder.StringDecryptor.decrypt("", ""));
            if (StringDecoder.StringDecryptor.decrypt("", "").equalsIgnoreCase(event)) {
                JSONObject val = json.optJSONObject(
                        StringDecoder.StringDecryptor.decrypt("", ""));
                if (val != null)
                    return expected.equalsIgnoreCase(val.optString(
                            StringDecoder.StringDecryptor.decrypt("", "")));
            }
        } catch (Exception ignored) {}
        return false;
    }

    private void sendAdRevenueJson(String eventName, String adType, String tag, String author,
            double revenue, String landingUrl, String subtitle, String category, String host) {
        try {
            // A NaN price would break the numeric field, so it becomes 0.0. Example: NaN gives
            // 0.0, and 1.25 stays 1.25.
            double safeRevenue = Double.isNaN(revenue) ? 0.0 : revenue;
            JSONObject data = new JSONObject();
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), eventName);
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), adType);
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), landingUrl);
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), subtitle);
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), category);
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), host);
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), safeRevenue);
            EventBatcher.getInstance()
                    .logEvent(StringDecoder.StringDecryptor.decrypt("", ""), data);
        } catch (Exception ignored) {}
    }

    private void sendAdEventJson(String eventName, String adType, AdItem info) {
        // Repeats the name check from trackAdEvent, so a direct call with any other name does
        // nothing.
        if (StringDecoder.StringDecryptor.decrypt("", "").equals(eventName)) {
            try {
                // NaN is replaced by 0.0 here, and the same revenue value is written under two
                // keys.
                double revenue = Double.isNaN(info.getPrice()) ? 0.0 : info.getPrice();
                JSONObject data = new JSONObject();
                data.put(StringDecoder.StringDecryptor.decrypt("", ""), adType);
                data.put(StringDecoder.StringDecryptor.decrypt("", ""), revenue);
                data.put(StringDecoder.StringDecryptor.decrypt("", ""),
                        StringDecoder.StringDecryptor.decrypt("", ""));
                data.put(StringDecoder.StringDecryptor.decrypt("", ""), info.getTag());
                data.put(StringDecoder.StringDecryptor.decrypt("", ""), info.getTitle());
                data.put(StringDecoder.StringDecryptor.decrypt("", ""), info.getSubtitle());
                data.put(StringDecoder.StringDecryptor.decrypt("", ""), revenue);
                data.put(StringDecoder.StringDecryptor.decrypt("", ""),
                        StringDecoder.StringDecryptor.decrypt("", ""));

                // The payload is serialized once and the same string goes to Firebase and to the
                // page handler. An exception from the Firebase logger skips the page handler send.
                String dataStr = data.toString();
                trackAdjustRevenue(info);
                new FirebaseEventLogger().logJsonEvent(dataStr);
                SessionManager.getInstance().getPageHandler().sendEvent(dataStr);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Returns at once when the build check fails. Otherwise only the first of the three
     * environment checks that matches sends an Adjust revenue record. The price is passed as read,
     * without the NaN replacement used elsewhere.
     */
    private void trackAdjustRevenue(AdItem info) {
        if (!env.EnvironmentChecks.checkBuildType()) return;
        try {
            if (env.EnvironmentChecks.isLocalFlagSet()) {
                AdjustAdRevenue revenue = new AdjustAdRevenue(
                        StringDecoder.StringDecryptor.decrypt("", ""));
                // This branch uses a fixed currency value from StringDecoder. The other two
                // branches take the currency from info.getExtraInfo.
                revenue.setRevenue(info.getPrice(),
                        StringDecoder.StringDecryptor.decrypt("", ""));
                revenue.setAdRevenueNetwork(info.getTag());
                revenue.setAdRevenueUnit(info.getSubtitle());
                revenue.setAdRevenuePlacement(info.getCoverUrl());
                Adjust.trackAdRevenue(revenue);
            } else if (env.EnvironmentChecks.matchesPrimary()) {
                AdjustAdRevenue revenue = new AdjustAdRevenue(
                        StringDecoder.StringDecryptor.decrypt("", ""));
                revenue.setRevenue(info.getPrice(), info.getExtraInfo());
                revenue.setAdRevenueNetwork(info.getTag());
                Adjust.trackAdRevenue(revenue);
            } else if (env.EnvironmentChecks.matchesFlag()) {
                AdjustAdRevenue revenue = new AdjustAdRevenue(
                        StringDecoder.StringDecryptor.decrypt("", ""));
                revenue.setRevenue(info.getPrice(), info.getExtraInfo());
                revenue.setAdRevenueNetwork(String.valueOf(info.getAuthor()));
                revenue.setAdRevenueUnit(info.getDescription());
                revenue.setAdRevenuePlacement(info.getCoverUrl());
                Adjust.trackAdRevenue(revenue);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Each true flag appends two StringDecoder pieces. With all flags false the field is an empty
     * string.
     */
    public void trackFlagsEvent(String eventName, boolean h1, boolean h2, boolean h3) {
        try {
            JSONObject data = new JSONObject();
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), eventName);
            StringBuilder flags = new StringBuilder();
            if (h1) { flags.append(StringDecoder.StringDecryptor.decrypt("", "")); flags.append(StringDecoder.StringDecryptor.decrypt("", "")); }
            if (h2) { flags.append(StringDecoder.StringDecryptor.decrypt("", "")); flags.append(StringDecoder.StringDecryptor.decrypt("", "")); }
            if (h3) { flags.append(StringDecoder.StringDecryptor.decrypt("", "")); flags.append(StringDecoder.StringDecryptor.decrypt("", "")); }
            // drop the trailing separator
            if (flags.length() > 0) flags.deleteCharAt(flags.length() - 1);
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), flags.toString());
            EventBatcher.getInstance()
                    .logEvent(StringDecoder.StringDecryptor.decrypt("", ""), data);
        } catch (Exception ignored) {}
    }

    public void trackSessionEvent(String sessionId, long sessionStartTime, long intervalStart, long intervalLength) {
        try {
            JSONObject data = new JSONObject();
            JsonWriter.putString(data, StringDecoder.StringDecryptor.decrypt("", ""), sessionId);
            JsonWriter.putLong(data, StringDecoder.StringDecryptor.decrypt("", ""), sessionStartTime);
            JsonWriter.putLong(data, StringDecoder.StringDecryptor.decrypt("", ""), intervalStart);
            // intervalLength is in milliseconds and is sent in seconds, for example 2500 gives
            // 2.5.
            JsonWriter.putDouble(data, StringDecoder.StringDecryptor.decrypt("", ""), intervalLength / 1000.0);
            Bundle memoryInfo = DeviceInfo.getMemoryInfo();
            // The memory fields are added only when DeviceInfo returns a bundle.
            if (memoryInfo != null) {
                JsonWriter.putLong(data, StringDecoder.StringDecryptor.decrypt("", ""),
                        memoryInfo.getLong(StringDecoder.StringDecryptor.decrypt("", "")));
                JsonWriter.putLong(data, StringDecoder.StringDecryptor.decrypt("", ""),
                        memoryInfo.getLong(StringDecoder.StringDecryptor.decrypt("", "")));
                JsonWriter.putBoolean(data, StringDecoder.StringDecryptor.decrypt("", ""),
                        memoryInfo.getBoolean(StringDecoder.StringDecryptor.decrypt("", "")));
            }
            JsonWriter.putInt(data, StringDecoder.StringDecryptor.decrypt("", ""), eventCount);
            EventBatcher.getInstance()
                    .logEvent(StringDecoder.StringDecryptor.decrypt("", ""), data);
            // The reset runs only after logEvent returns without throwing, so counts from a failed
            // send carry into the next session event.
            eventCount = 0;
        } catch (Exception ignored) {}
    }

    public void trackStartEvent(boolean coldStart) {
        try {
            JSONObject data = new JSONObject();
            String eventType = StringDecoder.StringDecryptor.decrypt("", "");
            // A cold start switches the event type. It also adds the launch duration when a start
            // time is known and the stored value is positive. Example: now 10000 and stored 7500
            // give 2500.
            if (coldStart) {
                eventType = StringDecoder.StringDecryptor.decrypt("", "");
                if (Session.hasStartTime()) {
                    long startTime = SecurePrefs.getLong(
                            StringDecoder.StringDecryptor.decrypt("", ""), 0L);
                    if (startTime > 0) {
                        long launchTime = System.currentTimeMillis() - startTime;
                        data.put(StringDecoder.StringDecryptor.decrypt("", ""), launchTime);
                        data.put(StringDecoder.StringDecryptor.decrypt("", ""), true);
                    }
                }
            }
            data.put(StringDecoder.StringDecryptor.decrypt("", ""), eventType);
            EventBatcher.getInstance()
                    .logEvent(StringDecoder.StringDecryptor.decrypt("", ""), data);
        } catch (Exception ignored) {}
    }

    public void trackException(Exception exception) {
        String stackTrace = AppUtils.getStackTraceText(exception);
        // An empty trace sends nothing.
        if (TextUtils.isEmpty(stackTrace)) return;
        try {
            JSONObject data = new JSONObject();
            // As in trackAppInfoOnce, the text is cut to 300 characters while the digest is
            // computed over the full trace.
            if (stackTrace.length() > 300)
                data.put(StringDecoder.StringDecryptor.decrypt("", ""),
                        stackTrace.substring(0, 300));
            else
                data.put(StringDecoder.StringDecryptor.decrypt("", ""), stackTrace);
            data.put(StringDecoder.StringDecryptor.decrypt("", ""),
                    AppUtils.hexDigest(stackTrace));
            data.put(StringDecoder.StringDecryptor.decrypt("", ""),
                    StringDecoder.StringDecryptor.decrypt("", ""));
            data.put(StringDecoder.StringDecryptor.decrypt("", ""),
                    StringDecoder.StringDecryptor.decrypt("", ""));
            EventBatcher.getInstance()
                    .logEvent(StringDecoder.StringDecryptor.decrypt("", ""), data);
        } catch (Exception ignored) {}
    }

    // Time since the related earlier event, chosen by event name; also records
    // the timestamps that later events are measured against.
    private long computeElapsed(long now, String eventName) {
        // This name returns 0, which trackTimedEvent treats as "no elapsed field".
        if (StringDecoder.StringDecryptor.decrypt("", "").equals(eventName)) return 0;
        if (StringDecoder.StringDecryptor.decrypt("", "").equals(eventName)) {
            // The session mark takes a fresh clock reading rather than now, so it can be a few
            // milliseconds later than the time in the payload.
            sessionStartTime = System.currentTimeMillis();
            return Session.sinceStart(now);
        }
        if (StringDecoder.StringDecryptor.decrypt("", "").equals(eventName)) {
            // Measures from the session mark and records the resume time used by the next branch.
            long interval = now - sessionStartTime;
            lastResumeTime = now;
            return interval;
        }
        if (StringDecoder.StringDecryptor.decrypt("", "").equals(eventName))
            return now - lastResumeTime;
        if (StringDecoder.StringDecryptor.decrypt("", "").equals(eventName))
            return now - sessionStartTime;
        if (StringDecoder.StringDecryptor.decrypt("", "").equals(eventName)) {
            // Starts activity timing, and three later branches measure from this mark.
            activityStartTime = now;
            return Session.sinceStart(now);
        }
        if (StringDecoder.StringDecryptor.decrypt("", "").equals(eventName)) {
            long interval = now - activityStartTime;
            lastActivityEndTime = now;
            return interval;
        }
        if (StringDecoder.StringDecryptor.decrypt("", "").equals(eventName))
            return now - lastActivityEndTime;
        if (StringDecoder.StringDecryptor.decrypt("", "").equals(eventName)) {
            long interval = now - activityStartTime;
            lastTime = now;
            return interval;
        }
        if (StringDecoder.StringDecryptor.decrypt("", "").equals(eventName)) {
            // Sets both the app-start mark and the shared lastTime, so the default branch
            // afterwards measures from this point.
            lastAppStartTime = now; lastTime = now;
            return Session.sinceStart(now);
        }
        if (StringDecoder.StringDecryptor.decrypt("", "").equals(eventName)) {
            long interval = now - lastAppStartTime;
            lastLaunchTime = now;
            return interval;
        }
        if (StringDecoder.StringDecryptor.decrypt("", "").equals(eventName)) {
            long interval = now - lastLaunchTime;
            lastTime = now;
            return interval;
        }
        if (StringDecoder.StringDecryptor.decrypt("", "").equals(eventName)) {
            // Measures from the app-start mark and sets lastTimerTime, which the next two branches
            // measure against.
            long interval = now - lastAppStartTime;
            lastTime = now; lastTimerTime = now;
            return interval;
        }
        if (StringDecoder.StringDecryptor.decrypt("", "").equals(eventName)) {
            long interval = now - lastTimerTime;
            lastTime = now;
            return interval;
        }
        if (StringDecoder.StringDecryptor.decrypt("", "").equals(eventName)) {
            long interval = now - lastTimerTime;
            lastTime = now;
            return interval;
        }
        // Any name not listed above measures from lastTime, which many branches also set. Example:
        // lastTime 1000 and now 1600 give 600, and lastTime becomes 1600.
        long interval = now - lastTime;
        lastTime = now;
        return interval;
    }

    /**
     * Eight names qualify for the host field in trackTimedEvent.
     */
    private boolean isTimedEventType(String event) {
        return StringDecoder.StringDecryptor.decrypt("", "").equals(event)
                || StringDecoder.StringDecryptor.decrypt("", "").equals(event)
                || StringDecoder.StringDecryptor.decrypt("", "").equals(event)
                || StringDecoder.StringDecryptor.decrypt("", "").equals(event)
                || StringDecoder.StringDecryptor.decrypt("", "").equals(event)
                || StringDecoder.StringDecryptor.decrypt("", "").equals(event)
                || StringDecoder.StringDecryptor.decrypt("", "").equals(event)
                || StringDecoder.StringDecryptor.decrypt("", "").equals(event);
    }

    /**
     * Adds to the count sent by the next trackSessionEvent, with no bound on the sum.
     */
    public void addEventCount(int amount) { eventCount += amount; }

    /**
     * Builds a callback payload with a type and the link, then logs and forwards it to Adjust.
     * Both happen even when building the payload failed, and link stays "" for a null uri.
     */
    public void trackDeeplink(Uri uri) {
        JSONObject data = new JSONObject();
        String link = "";
        try {
            if (uri != null) {
                data.put(StringDecoder.StringDecryptor.decrypt("", ""),
                        StringDecoder.StringDecryptor.decrypt("", ""));
                String url = uri.toString();
                try {
                    if (!TextUtils.isEmpty(url)) link = url;
                } catch (Exception e) {
                    // keep the link but leave it out of the event data
                    link = url;
                    throw e;
                }
                data.put(StringDecoder.StringDecryptor.decrypt("", ""), link);
            } else {
                data.put(StringDecoder.StringDecryptor.decrypt("", ""),
                        StringDecoder.StringDecryptor.decrypt("", ""));
                data.put(StringDecoder.StringDecryptor.decrypt("", ""), "");
            }
        } catch (Exception ignored) {}
        // The log line is written whether or not the payload was built.
        Logger.info(StringDecoder.StringDecryptor.decrypt("", ""),
                StringDecoder.StringDecryptor.decrypt("", "") + link);
        trackAdjustCallback(StringDecoder.StringDecryptor.decrypt("", ""), data);
    }
}
