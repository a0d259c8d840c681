package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

// Ids and device state. Stored values are read from SecurePrefs; their keys, and the
// keys of the memory bundle, come from StringConstants, the constants of this package.
public class DeviceInfo {

    // The server user id (-1 while there is none) and the token paired with it.
    private static final String userIdKey = StringConstants.constant04;
    private static final String userTokenKey = StringConstants.constant05;
    // Device ids the app stores (ad id, app-instance id, Facebook GUID, Adjust adid).
    private static final String storedValueKey = StringConstants.constant06;
    private static final String storedTextKey = StringConstants.constant07;
    private static final String storedNameKey = StringConstants.constant08;
    private static final String secureSettingKey = StringConstants.constant09;
    // Keys of the memory bundle: available memory, total memory, low-memory flag.
    private static final String availMemKey = StringConstants.constant10;
    private static final String totalMemKey = StringConstants.constant11;
    private static final String lowMemoryKey = StringConstants.constant12;

    public static long getStoredLong() {
        return SecurePrefs.getLong(userIdKey, -1);
    }

    public static String getStoredAddress() {
        return SecurePrefs.getString(userTokenKey, "");
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(AppContextHolder.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getStoredValue() {
        return SecurePrefs.getString(storedValueKey, "");
    }

    public static String getStoredText() {
        return SecurePrefs.getString(storedTextKey, "");
    }

    public static String getStoredName() {
        return SecurePrefs.getString(storedNameKey, "");
    }

    public static String getSecureSetting() {
        return SecurePrefs.getString(secureSettingKey, "");
    }

    // ActivityManager.MemoryInfo as a bundle; null when it cannot be read.
    public static Bundle getMemoryInfo() {
        try {
            ActivityManager manager = (ActivityManager) AppContextHolder.getInstance().getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(memoryInfo);
            Bundle bundle = new Bundle();
            bundle.putLong(availMemKey, memoryInfo.availMem);
            bundle.putLong(totalMemKey, memoryInfo.totalMem);
            bundle.putBoolean(lowMemoryKey, memoryInfo.lowMemory);
            return bundle;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }
}
