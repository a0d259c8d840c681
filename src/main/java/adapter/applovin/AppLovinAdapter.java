/*
 * Connects the AppLovin MAX SDK, and optionally Amazon's AdRegistration, to the app's provider
 * model, and keeps one ad adapter per configured placement in the inherited providers map.
 * onReceiveExtras reads the SDK key, consent values and placement ids, adjusts the SDK settings,
 * starts initialization and then rebuilds the map through createAdapters. The other public methods
 * scan that map by adapter type and forward to the first or every matching adapter, so they have
 * nothing to act on until createAdapters has run. reconnect copies stored device values into the
 * SDK settings and, while no user id is stored, posts a bounded number of retries.
 */
package adapter.applovin;

import app.util.DeviceInfo;
import app.util.DeviceUtils;
import app.util.Logger;

import app.model.BaseProvider;

import adapter.BaseAdapter;

import ads.AppOpenAdAdapter;
import banner.MaxBannerAdapter;
import applovin.AppLovinInterstitial;
import rewarded.RewardedAdapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.List;
import java.util.Map;
import decoder.StringDecoder;

public class AppLovinAdapter extends BaseProvider {

    @Override
    public String getTag() {
        return StringDecoder.StringDecryptor.decrypt("", "");
    }

    @Override
    public void onForeground() {
        // Refreshes every app-open adapter in the map; with no placements configured this does
        // nothing.
        for (String key : providers.keySet()) {
            BaseAdapter adapter = providers.get(key);
            if (adapter instanceof AppOpenAdAdapter) {
                ((AppOpenAdAdapter) adapter).refreshAd();
            }
        }
    }

    /**
     * Returns the availability of the first MaxBannerAdapter the key iteration reaches, or false
     * without one. When both a standard and an alternate banner exist, the map's iteration order
     * decides which one is checked.
     */
    @Override
    public boolean isReady() {
        for (String key : providers.keySet()) {
            BaseAdapter adapter = providers.get(key);
            if (adapter instanceof MaxBannerAdapter) {
                return adapter.isAdAvailable();
            }
        }
        return false;
    }

    @Override
    public void showMediationDebugger() {
        AppLovinSdk.getInstance(getContext()).showMediationDebugger();
    }

    /**
     * Returns whether the first AppLovinInterstitial reached has an ad available, or false when
     * none is configured.
     */
    @Override
    public boolean isShowing() {
        for (String key : providers.keySet()) {
            BaseAdapter adapter = providers.get(key);
            if (adapter instanceof AppLovinInterstitial) {
                return adapter.isAdAvailable();
            }
        }
        return false;
    }

    /**
     * Returns the availability of the first AppOpenAdAdapter reached, or false when none is
     * configured.
     */
    @Override
    public boolean isSupported() {
        for (String key : providers.keySet()) {
            BaseAdapter adapter = providers.get(key);
            if (adapter instanceof AppOpenAdAdapter) {
                return adapter.isAdAvailable();
            }
        }
        return false;
    }

    /**
     * Returns the availability of the first RewardedAdapter reached, or false when none is
     * configured.
     */
    @Override
    public boolean isLoaded() {
        for (String key : providers.keySet()) {
            BaseAdapter adapter = providers.get(key);
            if (adapter instanceof RewardedAdapter) {
                return adapter.isAdAvailable();
            }
        }
        return false;
    }

    @Override
    public void onReceiveExtras(Bundle setup, Map<String, String> placements) {
        // Null extras or an empty placement map return before anything runs, so the SDK is not
        // initialized and the existing adapters stay as they were.
        if (setup == null || placements == null || placements.size() <= 0) {
            return;
        }

        // The SDK key, consent flag (false when absent) and privacy-policy URI come from the setup
        // bundle, while the Amazon app id comes from the placements map.
        String sdkKey = setup.getString(StringDecoder.StringDecryptor.decrypt("", ""));
        boolean gdpr = setup.getBoolean(StringDecoder.StringDecryptor.decrypt("", ""), false);
        String privacy = setup.getString(StringDecoder.StringDecryptor.decrypt("", ""));
        String appId = placements.get(StringDecoder.StringDecryptor.decrypt("", ""));

        AppLovinSdkInitializationConfiguration.Builder builder = AppLovinSdkInitializationConfiguration
                .builder(sdkKey, getContext());
        builder.setMediationProvider(StringDecoder.StringDecryptor.decrypt("", ""));
        AppLovinSdkInitializationConfiguration initConfig = builder.build();

        // The settings are changed between building the configuration and calling initialize, so
        // the values set here are applied before the SDK starts.
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(getContext()).getSettings();
        // reconnect runs before initialize so that the user id and extra parameters are set when
        // they are already stored; otherwise it only posts a retry.
        reconnect();

        if (DeviceUtils.isDebuggable()) {
            settings.setVerboseLogging(true);
        }

        // The terms and privacy flow is turned on only when the consent flag is true and a policy
        // URI is present. A URI alone, without the flag, leaves the flow off.
        if (gdpr && !TextUtils.isEmpty(privacy)) {
            settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
            settings.getTermsAndPrivacyPolicyFlowSettings()
                    .setPrivacyPolicyUri(Uri.parse(privacy));
        }

        // Amazon registration needs both a non-empty app id and a passing
        // env.EnvironmentChecks.matchesExpected() check; if either fails, the whole Amazon block
        // is skipped.
        if (!TextUtils.isEmpty(appId) && env.EnvironmentChecks.matchesExpected()) {
            AdRegistration.getInstance(appId, getContext());
            AdRegistration.setMRAIDSupportedVersions(new String[] {
                    StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", "") });
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);

            if (DeviceUtils.isDebuggable()) {
                AdRegistration.enableTesting(true);
                AdRegistration.enableLogging(true);
            }
        }

        // One analytics event is sent just before initialize and another from the completion
        // callback, so the two events bracket SDK startup.
        analytics2.AnalyticsTracker.getInstance().sendStringPairEvent(
                StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", ""));
        AppLovinSdk.getInstance(getContext()).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration config) {
                analytics2.AnalyticsTracker.getInstance().sendStringPairEvent(
                        StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", ""));
                Logger.verbose(getTag(), StringDecoder.StringDecryptor.decrypt("", ""));
                // The mediated networks are reported from the callback, after initialization has
                // finished.
                logMediatedNetworks(getContext());
            }
        });

        // The adapters are created right after initialize is called, without waiting for the
        // callback, so they can exist before the SDK has finished starting.
        createAdapters(placements);
    }

    @Override
    public void showPlacement(Activity act, String placement) {
        // Unlike the status checks, this loop does not stop at the first match: every interstitial
        // adapter gets the activity and placement.
        for (String key : providers.keySet()) {
            BaseAdapter adapter = providers.get(key);
            if (adapter instanceof AppLovinInterstitial) {
                adapter.attachActivityWithId(act, placement);
            }
        }
    }

    @Override
    public void preparePlacement(Activity activity, String placement) {
        // The activity and placement are passed to every app-open adapter in the map.
        for (String key : providers.keySet()) {
            BaseAdapter adapter = providers.get(key);
            if (adapter instanceof AppOpenAdAdapter) {
                adapter.attachActivityWithId(activity, placement);
            }
        }
    }

    @Override
    public void reconnect() {
        // Every call counts as an attempt, including the call from onReceiveExtras. Starting from
        // 0 with no stored id, calls 1 to 29 each post a retry 2 seconds later, and the 30th call
        // and any later ones post nothing.
        initAttempts++;
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(getContext()).getSettings();
        long userId = DeviceInfo.getStoredLong();

        // A stored value of -1 is read as having no user id yet.
        if (userId == -1) {
            // User id not available yet: retry a limited number of times.
            if (initAttempts < 30) {
                DeviceUtils.mainHandler.postDelayed(retryTask, 2000);
            }
        } else {
            // Each stored value becomes an SDK extra parameter only when it is non-empty. Empty
            // values are skipped rather than cleared, so a value set earlier stays in place.
            String storedText = DeviceInfo.getStoredText();
            if (!TextUtils.isEmpty(storedText)) {
                settings.setExtraParameter(StringDecoder.StringDecryptor.decrypt("", ""), storedText);
            }

            String storedValue = DeviceInfo.getStoredValue();
            if (!TextUtils.isEmpty(storedValue)) {
                settings.setExtraParameter(StringDecoder.StringDecryptor.decrypt("", ""), storedValue);
            }

            String androidId = DeviceInfo.getAndroidId();
            if (!TextUtils.isEmpty(androidId)) {
                settings.setExtraParameter(StringDecoder.StringDecryptor.decrypt("", ""), androidId);
            }

            String storedName = DeviceInfo.getStoredName();
            if (!TextUtils.isEmpty(storedName)) {
                settings.setExtraParameter(StringDecoder.StringDecryptor.decrypt("", ""), storedName);
            }

            String secureSetting = DeviceInfo.getSecureSetting();
            if (!TextUtils.isEmpty(secureSetting)) {
                settings.setExtraParameter(StringDecoder.StringDecryptor.decrypt("", ""), secureSetting);
            }

            // The counter is reset before the user identifier is set, so a later call that finds
            // no id gets a fresh set of 30 attempts.
            initAttempts = 0;
            settings.setUserIdentifier(String.valueOf(userId));
        }
    }

    /**
     * Sends one gated analytics event per non-null network, made of its name and SDK version. A
     * null or empty list sends nothing.
     */
    private static void logMediatedNetworks(Context ctx) {
        List<MaxMediatedNetworkInfo> networks = AppLovinSdk.getInstance(ctx)
                .getAvailableMediatedNetworks();
        if (networks == null || networks.isEmpty()) {
            return;
        }

        for (int i = 0; i < networks.size(); i++) {
            MaxMediatedNetworkInfo network = networks.get(i);
            if (network != null) {
                analytics2.AnalyticsTracker.getInstance().trackGatedEvent(network.getName(),
                        network.getSdkVersion());
            }
        }
    }

    private void createAdapters(Map<String, String> placements) {
        // The map is cleared first, so a repeated onReceiveExtras replaces the earlier adapters
        // instead of adding to them.
        if (!providers.isEmpty()) {
            providers.clear();
        }

        // Nine ids are read here. appKey and the three slot ids are only passed through; the five
        // unit ids decide which adapters are created and serve as their map keys.
        String videoId = placements.get(StringDecoder.StringDecryptor.decrypt("", ""));
        String adId = placements.get(StringDecoder.StringDecryptor.decrypt("", ""));
        String bannerId = placements.get(StringDecoder.StringDecryptor.decrypt("", ""));
        String appOpenId = placements.get(StringDecoder.StringDecryptor.decrypt("", ""));
        String bannerAlt = placements.get(StringDecoder.StringDecryptor.decrypt("", ""));
        String appKey = placements.get(StringDecoder.StringDecryptor.decrypt("", ""));
        String rewardedSlotId = placements.get(StringDecoder.StringDecryptor.decrypt("", ""));
        String interstitialSlotId = placements.get(StringDecoder.StringDecryptor.decrypt("", ""));
        String bannerSlotId = placements.get(StringDecoder.StringDecryptor.decrypt("", ""));

        // Each adapter is keyed by its own unit id, so if two configured ids are equal, the later
        // put replaces the earlier adapter.
        if (!TextUtils.isEmpty(videoId)) {
            providers.put(videoId, new RewardedAdapter(videoId,
                    appKey, rewardedSlotId, secondListener));
        }

        if (!TextUtils.isEmpty(adId)) {
            providers.put(adId, new AppLovinInterstitial(adId,
                    appKey, interstitialSlotId, firstListener));
        }

        if (!TextUtils.isEmpty(bannerId)) {
            providers.put(bannerId, new MaxBannerAdapter(bannerId,
                    appKey, bannerSlotId, thirdListener, false));
        }

        // The alternate banner shares appKey, bannerSlotId and the listener with the standard
        // banner. It differs only in its unit id and the final flag, which here is true.
        if (!TextUtils.isEmpty(bannerAlt)) {
            providers.put(bannerAlt, new MaxBannerAdapter(bannerAlt, appKey, bannerSlotId, thirdListener, true));
        }


        if (!TextUtils.isEmpty(appOpenId)) {
            // The app-open adapter gets only its unit id and listener, with no appKey or slot id.
            providers.put(appOpenId, new AppOpenAdAdapter(appOpenId, fourthListener));
        }
    }

    @Override
    public void renderAt(Activity act, int variant, int mode, int gravity) {
        // Shows at most one banner: variant 1 picks the first banner whose isLargeSize is true,
        // and variant 0 the first whose isLargeSize is false. Any other variant shows nothing. For
        // example, renderAt(act, 1, m, g) with both banners configured shows the banner that
        // reports large size and then stops.
        for (String key : providers.keySet()) {
            BaseAdapter adapter = providers.get(key);

            if (adapter instanceof MaxBannerAdapter) {
                MaxBannerAdapter banner = (MaxBannerAdapter) adapter;

                if (variant == 1 && banner.isLargeSize()) {
                    banner.show(act, mode, gravity);
                    break;
                } else if (variant == 0 && !banner.isLargeSize()) {
                    banner.show(act, mode, gravity);
                    break;
                }
            }
        }
    }

    @Override
    public void handleCode(int code) {
        // Releases at most one banner, chosen the same way as in renderAt: code 1 picks a large
        // banner and code 0 one that is not large. Any other code releases nothing.
        for (String key : providers.keySet()) {
            BaseAdapter adapter = providers.get(key);

            if (adapter instanceof MaxBannerAdapter) {
                MaxBannerAdapter banner = (MaxBannerAdapter) adapter;

                if (code == 1 && banner.isLargeSize()) {
                    banner.release();
                    break;
                } else if (code == 0 && !banner.isLargeSize()) {
                    banner.release();
                    break;
                }
            }
        }
    }

    @Override
    public void loadPlacement(Activity activity, String placement) {
        for (String key : providers.keySet()) {
            // The activity and placement are passed to every rewarded adapter in the map.
            BaseAdapter adapter = providers.get(key);
            if (adapter instanceof RewardedAdapter) {
                adapter.attachActivityWithId(activity, placement);
            }
        }
    }
}
