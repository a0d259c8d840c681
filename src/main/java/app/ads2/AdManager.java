/*
 * Coordinates four ad loaders behind a lazily created singleton and routes each loader's lifecycle
 * callbacks to analytics tracking and to the session's page handler. The show methods pick a
 * loader and may be gated by a short post-show cooldown and an in-progress flag, which the
 * listeners set themselves as ads show, complete and close. Loader impression limits start at -1
 * and are replaced when JSON config strings arrive. Each parse method skips its work once its flag
 * in loadedKeys is TRUE, and it may reset its loader's count on a new day. A separate method
 * forwards environment-dependent extras to the provider hub.
 */
package app.ads2;

import app.ads.AppOpenAdLoader;
import app.ads.BannerAdLoader;
import app.ads.InterstitialAdLoader;
import app.ads.RewardedAdLoader;
import app.model.AdItem;
import app.model.ModelListener;
import app.model.ProviderHub;
import app.remote.config.RemoteConfigManager;
import app.session.SessionManager;
import app.util.AppUtils;
import app.util.Logger;
import analytics2.AnalyticsTracker;
import analytics2.RetentionTracker;
import core.StringDecryptor;
import env.EnvironmentChecks;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Central manager that coordinates the ad loaders.
 *
 * <p>Each ad format is managed through its own loader instance and listener.
 * Loader limits are read from JSON configuration strings.
 *
 * <p>Usage:
 * <pre>{@code
 *   AdManager.getInstance().setNativeLimit(5);
 *   AdManager.getInstance().showNative(activity, x, y, width);
 * }</pre>
 */
public class AdManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile AdManager instance;

    /**
     * Per-config flags. The constructor seeds three entries with FALSE, and each parse method sets
     * its entry to TRUE once it parses without an exception. After that, repeat calls to that
     * method return early.
     */
    private final Map<String, Boolean> loadedKeys = new HashMap<>();

    // Loaders
    private AppOpenAdLoader interstitialLoader = null;
    /**
     * The loader fields are not final because the parse methods swap in new loader instances
     * carrying configured limits. Listeners and show methods always read whichever instance is
     * current.
     */
    private RewardedAdLoader splashLoader = null;
    private BannerAdLoader nativeLoader = null;
    private InterstitialAdLoader rewardLoader = null;

    /**
     * Written together with lastShowTime by markShown and read by isRecentlyShown.
     */
    private boolean shownRecently = false;
    /**
     * Set to true by the listeners' onComplete and to false by their onShow. showSplash consumes a
     * true value by clearing it and returning without showing.
     */
    private boolean inProgress = false;
    private long lastShowTime = 0;
    /**
     * Cleared by parseEnabledConfig when the configured value is nonzero. Only isRewardReady reads
     * it.
     */
    private boolean enabled = true;

    // Listeners

    private final ModelListener nativeListener = new ModelListener() {
        // The native listener only tracks events and reports to the page handler. It never calls
        // markShown or setInProgress, so native ads do not affect the cooldown or in-progress
        // gating.
        @Override
        public void onClose(AdItem item) {
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
            // Native callbacks pass only the target URL through AppUtils.toJsonString, while the
            // other listeners send buildJson of the URL and price.
            SessionManager.getInstance().getPageHandler().onNativeClosed(AppUtils.toJsonString(item.getTargetUrl()));
        }

        @Override
        public void onError(int code, String message) {
        }

        @Override
        public void onFinish(AdItem item) {
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
        }

        @Override
        public void onLoad(AdItem item) {
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
        }

        @Override
        public void onReady(AdItem item) {
        }

        @Override
        public void onClick(AdItem item) {
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
        }

        @Override
        public void onComplete(AdItem item) {
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
            SessionManager.getInstance().getPageHandler().onNativeRewarded(AppUtils.toJsonString(item.getTargetUrl()));
        }

        @Override
        public void onSkip(AdItem item) {
        }

        @Override
        public void onShow(AdItem item) {
            SessionManager.getInstance().getPageHandler().onNativeShown(AppUtils.toJsonString(item.getTargetUrl()));
        }
    };

    /**
     * On show it clears both the recent flag and in-progress. On complete it sets in-progress, and
     * on close it marks recently shown. Both of these affect the next showSplash call.
     */
    private final ModelListener rewardListener = new ModelListener() {
        @Override
        public void onClose(AdItem item) {
            // After a close, shownRecently stays true, so showSplash keeps returning early until
            // some listener's onShow calls markShown(false).
            markShown(true);
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
            SessionManager.getInstance().getPageHandler().onRewardClosed(AppUtils.buildJson(item.getTargetUrl(), item.getPrice()));
        }

        @Override
        public void onError(int code, String message) {
        }

        @Override
        public void onFinish(AdItem item) {
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
        }

        @Override
        public void onLoad(AdItem item) {
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
        }

        @Override
        public void onReady(AdItem item) {
        }

        @Override
        public void onClick(AdItem item) {
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
        }

        @Override
        public void onComplete(AdItem item) {
            // The next showSplash call will clear this flag and return without showing anything.
            setInProgress(true);
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
            SessionManager.getInstance().getPageHandler().onRewardGranted(AppUtils.buildJson(item.getTargetUrl(), item.getPrice()));
        }

        @Override
        public void onSkip(AdItem item) {
        }

        @Override
        public void onShow(AdItem item) {
            // markShown(false) still stamps lastShowTime, so isRecentlyShown returns true for 2000
            // ms after a show even though the flag is cleared.
            markShown(false);
            setInProgress(false);
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
            SessionManager.getInstance().getPageHandler().onRewardShown(AppUtils.buildJson(item.getTargetUrl(), item.getPrice()));
        }
    };

    /**
     * Each branch reads interstitialLoader.isAvailable() at callback time, from the current field.
     * parseInterstitialConfig may have replaced that field since the ad was shown.
     */
    private final ModelListener interstitialListener = new ModelListener() {
        @Override
        public void onClose(AdItem item) {
            markShown(true);
            // When available, the close is reported as onClosed with optional-field tracking.
            // Otherwise it is reported as onFailed, and the ad event is tracked in both cases.
            if (interstitialLoader.isAvailable()) {
                AnalyticsTracker.getInstance().trackOptionalFields(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item.getTargetUrl());
                SessionManager.getInstance().getPageHandler().onClosed(AppUtils.buildJson(item.getTargetUrl(), item.getPrice()));
            } else {
                SessionManager.getInstance().getPageHandler().onFailed(AppUtils.buildJson(item.getTargetUrl(), item.getPrice()));
            }
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
        }

        @Override
        public void onError(int code, String message) {
        }

        @Override
        public void onFinish(AdItem item) {
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
        }

        @Override
        public void onLoad(AdItem item) {
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
        }

        @Override
        public void onReady(AdItem item) {
        }

        @Override
        public void onClick(AdItem item) {
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
        }

        @Override
        public void onComplete(AdItem item) {
            setInProgress(true);
            // The same availability check picks onRewarded or onRewardFailed after setting
            // in-progress.
            if (interstitialLoader.isAvailable()) {
                SessionManager.getInstance().getPageHandler().onRewarded(AppUtils.buildJson(item.getTargetUrl(), item.getPrice()));
            } else {
                SessionManager.getInstance().getPageHandler().onRewardFailed(AppUtils.buildJson(item.getTargetUrl(), item.getPrice()));
            }
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
        }

        @Override
        public void onSkip(AdItem item) {
        }

        @Override
        public void onShow(AdItem item) {
            setInProgress(false);
            markShown(false);
            // In the available case, onReady is reported before onShowed. Otherwise only onSkipped
            // is reported.
            if (interstitialLoader.isAvailable()) {
                AnalyticsTracker.getInstance().trackOptionalFields(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item.getTargetUrl());
                SessionManager.getInstance().getPageHandler().onReady(AppUtils.buildJson(item.getTargetUrl(), item.getPrice()));
                SessionManager.getInstance().getPageHandler().onShowed(AppUtils.buildJson(item.getTargetUrl(), item.getPrice()));
            } else {
                SessionManager.getInstance().getPageHandler().onSkipped(AppUtils.buildJson(item.getTargetUrl(), item.getPrice()));
            }
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
        }
    };

    /**
     * This is the only listener that forwards onReady to the page handler. On close it also
     * records a launch.
     */
    private final ModelListener splashListener = new ModelListener() {
        @Override
        public void onClose(AdItem item) {
            markShown(true);
            SessionManager.getInstance().getPageHandler().onClosed(AppUtils.buildJson(item.getTargetUrl(), item.getPrice()));
            // A fresh RetentionTracker is created for each close rather than kept in a field.
            new RetentionTracker().recordLaunch();
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
            AnalyticsTracker.getInstance().trackOptionalFields(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item.getTargetUrl());
        }

        @Override
        public void onError(int code, String message) {
        }

        @Override
        public void onFinish(AdItem item) {
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
        }

        @Override
        public void onLoad(AdItem item) {
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
        }

        @Override
        public void onReady(AdItem item) {
            SessionManager.getInstance().getPageHandler().onReady(AppUtils.buildJson(item.getTargetUrl(), item.getPrice()));
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
            AnalyticsTracker.getInstance().trackOptionalFields(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item.getTargetUrl());
        }

        @Override
        public void onClick(AdItem item) {
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
        }

        @Override
        public void onComplete(AdItem item) {
            setInProgress(true);
            SessionManager.getInstance().getPageHandler().onRewarded(AppUtils.buildJson(item.getTargetUrl(), item.getPrice()));
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
        }

        @Override
        public void onSkip(AdItem item) {
        }

        @Override
        public void onShow(AdItem item) {
            setInProgress(false);
            markShown(false);
            SessionManager.getInstance().getPageHandler().onShowed(AppUtils.buildJson(item.getTargetUrl(), item.getPrice()));
            AnalyticsTracker.getInstance().trackAdEvent(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""), item);
        }
    };

    /**
     * Each loader is built with its own listener and an initial limit of -1, which stays in effect
     * until a parse method replaces the loader.
     */
    private AdManager() {
        interstitialLoader = new AppOpenAdLoader(interstitialListener);
        interstitialLoader.setLimit(-1);

        splashLoader = new RewardedAdLoader(splashListener);
        splashLoader.setLimit(-1);

        nativeLoader = new BannerAdLoader(nativeListener);
        nativeLoader.setLimit(-1);

        rewardLoader = new InterstitialAdLoader(rewardListener);
        rewardLoader.setLimit(-1);

        // Seeds the flags checked by the three parse methods so that containsKey succeeds before
        // any config has been parsed.
        loadedKeys.put(StringDecryptor.decrypt("", ""), Boolean.FALSE);
        loadedKeys.put(StringDecryptor.decrypt("", ""), Boolean.FALSE);
        loadedKeys.put(StringDecryptor.decrypt("", ""), Boolean.FALSE);
    }

    /**
     * The first null check avoids locking once the instance exists. The second check, made under
     * the class lock, stops two racing threads from both constructing it.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) instance = new AdManager();
            }
        }
        return instance;
    }

    /**
     * The parse methods call this after parsing to decide whether to reset their loader's count.
     */
    private boolean shouldPreload() {
        return SessionState.isNewDay();
    }

    /**
     * Returns false when disabled, or when the remote endpoint is invalid, in which case it logs
     * an error. Otherwise the result depends on the current rewardLoader being non-null and ready.
     */
    public boolean isRewardReady() {
        if (!enabled) return false;
        if (!RemoteConfigManager.getInstance().isEndpointValid()) {
            Logger.error(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            return false;
        }
        return rewardLoader != null && rewardLoader.isReady();
    }

    public void markShown(boolean shownRecently) {
        lastShowTime = System.currentTimeMillis();
        this.shownRecently = shownRecently;
    }

    /**
     * Example: markShown at t=10000. A call at 11500 gives a delta of 1500, which is under 2000,
     * so it returns true. At 12500 the delta is 2500, so it returns shownRecently. With
     * lastShowTime still 0, the delta is huge and the result is just the flag, false at start.
     */
    public boolean isRecentlyShown() {
        long now = System.currentTimeMillis();
        long delta = now - lastShowTime;
        if (delta < 2000) return true;
        else return shownRecently;
    }

    /**
     * The first operand is the De Morgan form of "splashLoader is non-null and ready". The result
     * is true if either that holds or interstitialLoader is non-null and ready.
     */
    public boolean isAnyLoaded() {
        return !(splashLoader == null || !splashLoader.isReady())
                || interstitialLoader != null && interstitialLoader.isReady();
    }

    public boolean isInterstitialReady() {
        return interstitialLoader != null && interstitialLoader.isReady();
    }

    public void setInProgress(boolean active) {
        this.inProgress = active;
    }

    /**
     * The cooldown check runs before the in-progress check. A recent show returns without touching
     * the in-progress flag. The ad itself is shown through rewardLoader.
     */
    public void showSplash(Activity c, String unit) {
        if (isRecentlyShown()) return;
        // One pending in-progress flag swallows exactly one call. The call after that can show.
        if (isInProgress()) {
            setInProgress(false);
            return;
        }
        if (rewardLoader != null) rewardLoader.show(c, unit);
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Requires a non-empty root with the array key. Each array entry whose type field matches gets
     * a fresh RewardedAdLoader with that entry's int limit, so the last matching entry wins. A
     * missing limit field gives optInt's default of 0. A non-object entry yields a null obj, and
     * the exception from it is swallowed, which leaves the flag unset while any loader already
     * replaced stays replaced.
     */
    public void parseSplashConfig(String rawJson) {
        if (TextUtils.isEmpty(rawJson)) return;
        if (loadedKeys.containsKey(StringDecryptor.decrypt("", "")) && Boolean.TRUE == loadedKeys.get(StringDecryptor.decrypt("", "")))
            return;
        Logger.debug(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "") + rawJson);
        try {
            JSONObject root = new JSONObject(rawJson);
            if (root.length() > 0 && root.has(StringDecryptor.decrypt("", ""))) {
                JSONArray adArr = root.optJSONArray(StringDecryptor.decrypt("", ""));
                if (adArr != null && root.length() > 0) {
                    for (int i = 0; i < adArr.length(); i++) {
                        JSONObject obj = adArr.optJSONObject(i);
                        String type = obj.optString(StringDecryptor.decrypt("", ""));
                        if (StringDecryptor.decrypt("", "").equals(type)) {
                            int imps = obj.optInt(StringDecryptor.decrypt("", ""));
                            splashLoader = new RewardedAdLoader(splashListener);
                            splashLoader.setLimit(imps);
                        }
                    }
                }
            }
            // This runs even when no entry matched, resetting the loader left from construction or
            // an earlier parse, but only on a new day.
            if (shouldPreload() && splashLoader != null) splashLoader.resetCount();
            // Only reached without an exception, so malformed JSON lets a later call try again.
            loadedKeys.put(StringDecryptor.decrypt("", ""), Boolean.TRUE);
        } catch (Exception e) {
        }
    }

    /**
     * Three mutually exclusive environment branches are tested in order, and the first match wins.
     * If none match, nothing is sent. The caller's params reach the hub only in the first branch;
     * the other two pass the dispatcher's own params.
     */
    public void sendEvent(Map<String, String> params) {
        if (EnvironmentChecks.isLocalFlagSet()) {
            Bundle bundle = new Bundle();
            bundle.putString(
                    StringDecryptor.decrypt("", ""),
                    EventDispatcher.getInstance().getEventName());
            bundle.putBoolean(
                    StringDecryptor.decrypt("", ""),
                    EnvironmentChecks.isReleaseVariant());
            // The event id is sent as AppUtils.hexDigest of the value rather than the raw id.
            bundle.putString(
                    StringDecryptor.decrypt("", ""),
                    AppUtils.hexDigest(EventDispatcher.getInstance().getEventId()));
            ProviderHub.getInstance().onReceiveExtras(bundle, params);
        } else if (EnvironmentChecks.matchesFlag()) {
            Bundle extras = new Bundle();
            Map<String, String> pairs = EventDispatcher.getInstance().getParams();
            String name = pairs.get(StringDecryptor.decrypt("", ""));
            String build = pairs.get(StringDecryptor.decrypt("", ""));
            // If either the name or the build value is null or empty, this branch sends nothing at
            // all.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(build)) {
                extras.putString(StringDecryptor.decrypt("", ""), name);
                extras.putString(StringDecryptor.decrypt("", ""), build);
                ProviderHub.getInstance().onReceiveExtras(extras, pairs);
            }
        } else if (EnvironmentChecks.matchesPrimary()) {
            Bundle extras = new Bundle();
            Map<String, String> pairs = EventDispatcher.getInstance().getParams();
            ProviderHub.getInstance().onReceiveExtras(extras, pairs);
        }
    }

    /**
     * Follows the same flag, parse, reset and mark sequence as parseSplashConfig, but replaces
     * interstitialLoader instead.
     */
    public void parseInterstitialConfig(String rawJson) {
        if (TextUtils.isEmpty(rawJson)) return;
        if (loadedKeys.containsKey(StringDecryptor.decrypt("", ""))
                && Boolean.TRUE == loadedKeys.get(StringDecryptor.decrypt("", ""))) return;
        Logger.debug(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "") + rawJson);
        try {
            JSONObject root = new JSONObject(rawJson);
            if (root.length() > 0 && root.has(StringDecryptor.decrypt("", ""))) {
                JSONArray adArr = root.optJSONArray(StringDecryptor.decrypt("", ""));
                if (adArr != null && root.length() > 0) {
                    for (int i = 0; i < adArr.length(); i++) {
                        JSONObject obj = adArr.optJSONObject(i);
                        String type = obj.optString(StringDecryptor.decrypt("", ""));
                        if (StringDecryptor.decrypt("", "").equals(type)) {
                            int imps = obj.optInt(StringDecryptor.decrypt("", ""));
                            interstitialLoader = new AppOpenAdLoader(interstitialListener);
                            interstitialLoader.setLimit(imps);
                        }
                    }
                }
            }
            if (shouldPreload() && interstitialLoader != null) interstitialLoader.resetCount();
            loadedKeys.put(StringDecryptor.decrypt("", ""), Boolean.TRUE);
        } catch (Exception ignored) {
        }
    }

    /**
     * There is no once-only flag, so every call re-evaluates. A missing field reads as 0 and
     * enables; a value of 1 disables. Unparsable or null input throws inside the try and leaves
     * enabled unchanged.
     */
    public void parseEnabledConfig(String rawJson) {
        try {
            JSONObject root = new JSONObject(rawJson);
            enabled = root.optInt(StringDecryptor.decrypt("", "")) == 0;
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the last of the four fields carries data; both middle fields are null.
     */
    public void logEvent(String name) {
        AnalyticsTracker.getInstance().trackOptionalFields(StringDecryptor.decrypt("", ""), null, null, name);
    }

    /**
     * Follows the same pattern as the other parse methods, here building a new
     * InterstitialAdLoader for rewardLoader with the matched entry's limit.
     */
    public void onConfigReceived(String rawJson) {
        if (TextUtils.isEmpty(rawJson)) return;
        if (loadedKeys.containsKey(StringDecryptor.decrypt("", ""))
                && Boolean.TRUE == loadedKeys.get(StringDecryptor.decrypt("", ""))) return;
        Logger.debug(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "") + rawJson);
        try {
            JSONObject root = new JSONObject(rawJson);
            if (root.length() > 0 && root.has(StringDecryptor.decrypt("", ""))) {
                JSONArray adArr = root.optJSONArray(StringDecryptor.decrypt("", ""));
                if (adArr != null && root.length() > 0) {
                    for (int i = 0; i < adArr.length(); i++) {
                        JSONObject node = adArr.optJSONObject(i);
                        String type = node.optString(StringDecryptor.decrypt("", ""));
                        if (StringDecryptor.decrypt("", "").equals(type)) {
                            int rewardLimit = node.optInt(StringDecryptor.decrypt("", ""));
                            rewardLoader = new InterstitialAdLoader(rewardListener);
                            rewardLoader.setLimit(rewardLimit);
                        }
                    }
                }
            }
            if (shouldPreload() && rewardLoader != null) rewardLoader.resetCount();
            loadedKeys.put(StringDecryptor.decrypt("", ""), Boolean.TRUE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Only asks the provider hub to show its mediation debugger. Loaders, listeners and flags are
     * left as they are.
     */
    public void release() {
        ProviderHub.getInstance().showMediationDebugger();
    }

    /**
     * Bypasses the cooldown and in-progress checks. It disables the loader before showing, whereas
     * showAd enables it.
     */
    public void showInterstitial(Activity c, String unit) {
        if (interstitialLoader == null) return;
        interstitialLoader.setEnabled(false);
        interstitialLoader.show(c, unit);
    }

    public void showNative(Activity c, int xPos, int yPos, int width) {
        if (nativeLoader == null) return;
        nativeLoader.showAt(c, xPos, yPos, width);
    }

    /**
     * The value is forwarded as a placement through setPlacement, not through setLimit.
     */
    public void setNativeLimit(int imps) {
        if (nativeLoader == null) return;
        nativeLoader.setPlacement(imps);
    }

    /**
     * Tracks the unit before choosing a loader. It prefers splashLoader when ready; otherwise it
     * enables interstitialLoader and calls show on it even if that loader is not ready.
     */
    public void showAd(Activity c, String unit) {
        AnalyticsTracker.getInstance().trackOptionalFields(StringDecryptor.decrypt("", ""), null, null, unit);
        if (splashLoader != null && splashLoader.isReady()) {
            splashLoader.show(c, unit);
        } else if (interstitialLoader != null) {
            interstitialLoader.setEnabled(true);
            interstitialLoader.show(c, unit);
        }
    }

    // No-op.
    public void onMessage(String message) {
    }
}
