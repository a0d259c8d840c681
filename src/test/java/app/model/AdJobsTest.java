package app.model;

import static java.util.Arrays.asList;
import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.ads.MaxTestHooks;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.talroro.bitmovin.unity.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adapter.applovin.AppLovinAdapter;
import ads.AppOpenAdAdapter;
import app.ads.AdLoaderBase;
import app.ads.RewardedAdLoader;
import app.ads2.AdManager;
import app.ads2.SdkBridge;
import app.ads2.SessionState;
import app.config.ConfigManager;
import app.config.ConfigParser;
import app.session.SessionManager;
import app.util.AppUtils;
import app.util.SecurePrefs;
import applovin.AppLovinInterstitial;
import banner.MaxBannerAdapter;
import rewarded.RewardedAdapter;
import testsupport.TestSupport;

/**
 * The ad jobs, each from its entry point, through the MAX/APS stand-ins and back to the game
 * (UnityPlayer.sentMessages). With the hidden strings every key is "", so createAdapters keeps one
 * adapter: the app-open one; the other formats are built as createAdapters builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    private static final String OPEN = "open-unit";
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    // The app from its manifest, its launcher activity, and the game's registration of its game object.
    @Before
    public void startGame() {
        AppLovinSdk.resetForTests();
        MaxTestHooks.reset();
        DTBAdRequest.setTestBidSuccess(false);
        SessionManager.getInstance().setIdentity("AdsObject", "");
        Application app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        activity = controller.get();
        TestSupport.idle();
        UnityPlayer.sentMessages.clear();
    }

    // Methods the game heard since the last call ("sendEvent" is an ad event report).
    private static List<String> heard() {
        List<String> methods = new ArrayList<>();
        synchronized (UnityPlayer.sentMessages) {
            for (String[] message : UnityPlayer.sentMessages) methods.add(message[1]);
            UnityPlayer.sentMessages.clear();
        }
        return methods;
    }

    // The ad callbacks among them.
    private static List<String> adCalls() {
        List<String> calls = heard();
        calls.removeAll(asList("sendEvent", "trackPage"));
        return calls;
    }

    private static String message(String method) {
        for (String[] message : UnityPlayer.sentMessages) if (message[1].equals(method)) return message[2];
        return null;
    }

    private static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    private static BaseProvider provider() throws Exception {
        return (BaseProvider) field(ProviderHub.getInstance(), "provider");
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Adapters of the formats the hidden keys keep from createAdapters, built as it builds them, then attached.
    private BaseProvider buildAsCreateAdapters(String... units) throws Exception {
        BaseProvider p = provider();
        for (String unit : units) {
            p.providers.put(unit, unit.startsWith("rewarded") ? new RewardedAdapter(unit, "aps-app", "aps-slot", p.secondListener)
                    : unit.startsWith("inter") ? new AppLovinInterstitial(unit, "aps-app", "aps-slot", p.firstListener)
                    : new MaxBannerAdapter(unit, "aps-app", "aps-slot", p.thirdListener, unit.startsWith("mrec")));
        }
        ProviderHub.getInstance().attachActivity(activity);
        TestSupport.idle();
        return p;
    }

    @Test
    public void startsMaxAndApsAndCreatesTheAppOpenAdapter_fromConfigManagerSetConfig_hiddenKeysShapedConfig() throws Exception {
        // Starts at the hop RemoteConfigManager calls on a good answer (HTTP gives none here). With "" keys every
        // section of the config is root[""], and the ad-network map is {"": <its one value>}.
        ConfigManager.getInstance().setConfig(new ConfigParser().parse("{\"\":{\"\":{\"\":\"unit-1\"}}}"));
        String unit = "{\"\":\"unit-1\"}";
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        AppLovinSdkInitializationConfiguration init = sdk.getInitializationConfiguration();
        assertTrue(sdk.isInitialized());
        assertEquals(AppUtils.hexDigest(unit), init.getSdkKey()); // the init Bundle keeps only its last "" entry
        assertEquals(unit, AdRegistration.getAppKey());
        assertEquals(MRAIDPolicy.CUSTOM, AdRegistration.getMRAIDPolicy());
        assertEquals(3, AdRegistration.getMRAIDSupportedVersions().length);
        assertEquals(1, provider().providers.size());
        assertTrue(provider().providers.get(unit) instanceof AppOpenAdAdapter);
        assertTrue(heard().contains("sendEvent")); // attached to the top activity, it asked MAX for an ad
        TestSupport.idle();
        assertTrue(ProviderHub.getInstance().isSupported());
    }

    @Test
    public void maxUserIdIsRetriedEvery2sAtMost30Times_thenSetWithTheExtraParameters() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id"); // the host's
        String networks = "{\"\":\"" + OPEN + "\"}";
        SdkBridge.setConfig(networks); // no long in the one "" prefs slot: the stored user id is -1
        BaseProvider p = provider();
        idleFor(1999);
        assertEquals(1, p.initAttempts);
        for (int attempt = 2; attempt <= 30; attempt++) {
            idleFor(2000);
            assertEquals(attempt, p.initAttempts);
        }
        idleFor(60000);
        assertEquals(30, p.initAttempts);
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(activity).getSettings();
        assertNull(settings.getUserIdentifier());
        SecurePrefs.putLong(Keys.KEY_03, 42); // a stored user id (its writer, the server's answer, can't reach here)
        SdkBridge.setConfig(networks); // the next config tries again
        assertEquals("42", settings.getUserIdentifier());
        // The 5 extra parameters share the "" name: the last non-empty one, ANDROID_ID, stays.
        assertEquals(Collections.singletonMap(Keys.KEY_03, "android-id"), settings.getExtraParameters());
        assertEquals(0, p.initAttempts);
    }

    @Test
    public void eachFormatPreloadsOnAttach_apsBidFirst_formatsBuiltAsCreateAdapters() throws Exception {
        DTBAdRequest.setTestBidSuccess(true);
        SdkBridge.setConfig("{\"\":\"" + OPEN + "\"}");
        BaseProvider p = buildAsCreateAdapters("rewarded-unit", "inter-unit", "banner-unit");
        MaxInterstitialAd interstitial = (MaxInterstitialAd) field(p.providers.get("inter-unit"), "interstitialAd");
        MaxAdView banner = (MaxAdView) field(p.providers.get("banner-unit"), "adView");
        assertTrue(interstitial.getLocalExtraParameter(Keys.KEY_01) instanceof DTBAdResponse);
        assertTrue(banner.getLocalExtraParameter(Keys.KEY_01) instanceof DTBAdResponse);
        MaxRewardedAd rewarded = (MaxRewardedAd) field(p.providers.get("rewarded-unit"), "rewardedAd");
        DTBAdResponse bid = (DTBAdResponse) rewarded.getLocalExtraParameter(Keys.KEY_01);
        assertEquals("aps-slot", bid.getSizes().get(0).getSlotUUID()); // its own APS slot asked
        assertTrue(AdManager.getInstance().isInterstitialReady());
        assertTrue(AdManager.getInstance().isAnyLoaded());
        assertTrue(ProviderHub.getInstance().isReady());
        assertTrue(ProviderHub.getInstance().isSupported());
    }

    @Test
    public void appOpenIsNotReadyOnceItsCapIsReached_hiddenKeysCapAtZero() throws Exception {
        SdkBridge.setConfig("{\"\":\"" + OPEN + "\"}");
        TestSupport.idle();
        assertTrue(ProviderHub.getInstance().isSupported());
        AdManager.getInstance().onConfigReceived("{\"\":[{}]}"); // its parser first: the cap is optInt("") = 0
        assertFalse(((AdLoaderBase) field(AdManager.getInstance(), "rewardLoader")).isReady());
    }

    @Test
    public void appOpenConfigWhileInBackground_returnToForegroundDoesNotCrash() {
        controller.pause().stop(); // no activity left to attach the adapters to
        SdkBridge.setConfig("{\"\":\"" + OPEN + "\"}");
        controller.restart().start().resume(); // ActivityHandler.onForeground: refreshAd
        assertFalse(ProviderHub.getInstance().isSupported());
    }

    @Test
    public void loadFailureIsRetriedAfter1To256sDoubling() {
        for (int i = 0; i < 10; i++) MaxTestHooks.queueLoadFailure(OPEN, 204, "no fill");
        SdkBridge.setConfig("{\"\":\"" + OPEN + "\"}");
        TestSupport.idle();
        assertEquals(1, frequency(heard(), "sendEvent"));
        for (long seconds : new long[] {1, 2, 4, 8, 16, 32, 64, 128, 256, 256}) {
            idleFor(seconds * 1000 - 1);
            assertEquals(0, frequency(heard(), "sendEvent"));
            idleFor(1);
            assertEquals(1, frequency(heard(), "sendEvent"));
        }
    }

    @Test
    public void showInterstitial_builtAsCreateAdapters() throws Exception {
        MaxTestHooks.setRevenue(0.5);
        buildAsCreateAdapters("inter-unit");
        heard();
        assertTrue(AdManager.getInstance().isInterstitialReady());
        AdManager.getInstance().showInterstitial(activity, "level-end");
        TestSupport.idle();
        assertEquals("{\"\":0.5}", message("onSkipped")); // buildJson(placement, revenue): with "" keys the revenue stays
        assertEquals(asList("onSkipped", "onFailed"), adCalls());
        assertEquals(1, field(field(AdManager.getInstance(), "interstitialLoader"), "count"));
        assertTrue(AdManager.getInstance().isInterstitialReady()); // reloaded after the hide
    }

    @Test
    public void showAd_rewardedFirstElseInterstitial_builtAsCreateAdapters() throws Exception {
        buildAsCreateAdapters("rewarded-unit", "inter-unit");
        heard();
        assertTrue(AdManager.getInstance().isAnyLoaded());
        MaxTestHooks.queueLoadFailure("rewarded-unit", 204, "no fill"); // its reload after this show fails
        AdManager.getInstance().showAd(activity, "bonus");
        TestSupport.idle();
        assertEquals(asList("onShowed", "onRewarded", "onClosed"), adCalls());
        assertTrue(AdManager.getInstance().isInProgress()); // the reward keeps the next foreground from an app-open ad
        AdManager.getInstance().showAd(activity, "bonus");
        TestSupport.idle();
        assertEquals(asList("onReady", "onReady", "onShowed", "onClosed"), adCalls());
    }

    @Test
    public void appOpenOnReturnToForeground_canShowSkipsWithoutEndpoint_thenShownFromShowSplash() {
        SdkBridge.setConfig("{\"\":\"" + OPEN + "\"}");
        TestSupport.idle();
        controller.pause().stop();
        controller.restart().start().resume(); // LifecycleTracker: refreshAd, then SdkBridge.canShow("")
        TestSupport.idle();
        assertEquals(asList(), adCalls()); // isRewardReady: no endpoint without a server answer
        AdManager.getInstance().showSplash(activity, ""); // canShow's next hop
        TestSupport.idle();
        assertEquals(asList("onRewardClosed", "onRewardShown"), adCalls()); // displayed -> onClose, hidden -> onShow
    }

    @Test
    public void appOpenIsSkippedWhileInProgressWithin2sOfAShowAndAfterAnInterstitialClosed() throws Exception {
        SdkBridge.setConfig("{\"\":\"" + OPEN + "\"}");
        buildAsCreateAdapters("inter-unit");
        AdManager manager = AdManager.getInstance();
        heard();
        manager.setInProgress(true); // as a granted reward leaves it
        manager.showSplash(activity, "");
        TestSupport.idle();
        assertEquals(asList(), adCalls());
        assertFalse(manager.isInProgress());
        manager.showSplash(activity, "");
        TestSupport.idle();
        assertEquals(asList("onRewardClosed", "onRewardShown"), adCalls());
        manager.showSplash(activity, "");
        TestSupport.idle();
        assertEquals(asList(), adCalls()); // shown less than 2 s ago
        manager.showInterstitial(activity, "");
        TestSupport.idle();
        heard();
        Thread.sleep(2100); // the guard reads the wall clock
        manager.showSplash(activity, "");
        TestSupport.idle();
        assertEquals(asList(), adCalls()); // an interstitial closed since
    }

    @Test
    public void bannerAndMrec_showStopsAtHiddenWindowServiceName_hideTellsTheGame_builtAsCreateAdapters() throws Exception {
        MaxTestHooks.queueLoadFailure("mrec-unit", 204, "no fill");
        buildAsCreateAdapters("banner-unit", "mrec-unit");
        heard();
        AdManager manager = AdManager.getInstance();
        manager.showNative(activity, 1, 0, 20); // MREC not loaded: a load is requested
        TestSupport.idle();
        // Loaded: DeviceUtils.getScreenSize asks getSystemService for a hidden ("") name and gets null.
        assertThrows(NullPointerException.class, () -> manager.showNative(activity, 1, 0, 20));
        assertThrows(NullPointerException.class, () -> manager.showNative(activity, 0, 1, 20));
        manager.setNativeLimit(0);
        manager.setNativeLimit(1);
        TestSupport.idle();
        assertEquals(asList("onNativeShown", "onNativeShown"), adCalls());
        assertTrue(ProviderHub.getInstance().isReady()); // reloaded after the hide
    }

    @Test
    public void enabledSwitchAndCapsFromSetSession_hiddenKeysCapRewardedAtZeroAndSkipTheLaterParsers() throws Exception {
        AdManager manager = AdManager.getInstance();
        manager.parseEnabledConfig("{\"\":1}");
        assertEquals(false, field(manager, "enabled"));
        manager.parseEnabledConfig("{\"\":0}");
        assertEquals(true, field(manager, "enabled"));
        buildAsCreateAdapters("rewarded-unit", "inter-unit");
        manager.showAd(activity, "");
        TestSupport.idle();
        assertEquals(1, field(field(manager, "splashLoader"), "count"));
        heard();
        // One entry whose type matches ("" == "") and whose cap is optInt("") = 0. The three parsers share one
        // "" done-flag, so only the first (rewarded) runs; it is the first run of a new day, so its count is reset.
        SdkBridge.setSession("{\"\":[{}]}");
        assertEquals(0, field(field(manager, "splashLoader"), "count"));
        manager.showAd(activity, "");
        TestSupport.idle();
        assertEquals(asList("onReady", "onShowed", "onClosed"), adCalls()); // the interstitial, not capped
    }

    @Test
    public void newDayIsDecidedOnceFromTheStoredDay() {
        SecurePrefs.putLong(Keys.KEY_03, System.currentTimeMillis()); // a run earlier today
        assertFalse(SessionState.isNewDay());
        SecurePrefs.putLong(Keys.KEY_03, 0);
        assertFalse(SessionState.isNewDay());
    }

    @Test
    public void everyAppOpenCallbackIsReportedToTheGame() {
        SdkBridge.setConfig("{\"\":\"" + OPEN + "\"}");
        TestSupport.idle();
        heard();
        MaxTestHooks.clickNextShow();
        AdManager.getInstance().showSplash(activity, "");
        TestSupport.idle();
        assertEquals(5, frequency(heard(), "sendEvent")); // displayed, clicked, revenue, hidden, reload request
    }

    @Test
    public void releaseShowsTheMediationDebugger() {
        AdManager.getInstance().release();
        assertEquals(1, AppLovinSdk.getInstance(activity).getMediationDebuggerShowCount());
    }

    @Test
    public void rewardedLoadErrorAndBannerSkipReachTheLoadersListeners() throws Exception {
        List<String> calls = new ArrayList<>();
        ModelListener listener = (ModelListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ModelListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        MaxTestHooks.queueLoadFailure("rewarded-unit", 204, "no fill");
        new RewardedAdLoader(listener); // sets itself as the provider's second delegate
        BaseProvider p = buildAsCreateAdapters("rewarded-unit");
        p.setThirdDelegate(listener);
        p.thirdListener.onSkip(new AdItem(""));
        assertEquals(asList("onFinish", "onError", "onSkip"), calls);
    }

    @Test
    public void onFinishIsKeptUntilADelegateIsSetAndHandedOnce() {
        BaseProvider p = new AppLovinAdapter(); // as ProviderHub makes it, before a loader set its delegate
        p.providers.put(OPEN, new AppOpenAdAdapter(OPEN, p.fourthListener));
        p.attachActivity(activity);
        List<AdItem> finished = new ArrayList<>();
        ModelListener delegate = (ModelListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ModelListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onFinish")) finished.add((AdItem) args[0]);
                    return null;
                });
        p.setFourthDelegate(delegate);
        p.setFourthDelegate(delegate);
        assertEquals(1, finished.size());
        assertEquals(OPEN, finished.get(0).getSubtitle());
    }
}
