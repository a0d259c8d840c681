// Stand-in for the Amazon APS registration (com.amazon.device.ads), which this build cannot have:
// it records the app key, MRAID versions and policy; there are no test ads or logs to switch on.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {

    private static AdRegistration instance;
    private static String appKey;
    private static String[] mraidSupportedVersions;
    private static MRAIDPolicy mraidPolicy;

    private AdRegistration() {
    }

    public static synchronized AdRegistration getInstance(String key, Context context) {
        appKey = key;
        if (instance == null) {
            instance = new AdRegistration();
        }
        return instance;
    }

    public static synchronized void setMRAIDSupportedVersions(String[] versions) {
        mraidSupportedVersions = versions == null ? null : versions.clone();
    }

    public static synchronized void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static synchronized void enableTesting(boolean enabled) {
    }

    public static synchronized void enableLogging(boolean enabled) {
    }

    public static synchronized String getAppKey() {
        return appKey;
    }

    public static synchronized String[] getMRAIDSupportedVersions() {
        return mraidSupportedVersions == null ? null : mraidSupportedVersions.clone();
    }

    public static synchronized MRAIDPolicy getMRAIDPolicy() {
        return mraidPolicy;
    }
}
