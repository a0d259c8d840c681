/*
 * Lazily builds one SharedPreferences, preferring an encrypted store. getPrefs first tries a
 * MasterKey under the library's default alias. It then tries a key built from an explicit
 * KeyGenParameterSpec under masterKeyAlias. Next it deletes that alias from the keystore and
 * retries the first way, and finally it opens an unencrypted file. The result is cached in a
 * static field, and every put and get goes through getPrefs, so the first successful call fixes
 * the store for the rest of the process.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import decoder.StringDecoder;

public class SecurePrefs {
    /**
     * Stays null until getPrefs succeeds once; after that it is never rebuilt.
     */
    private static SharedPreferences prefs;
    private static final String fileSuffix = StringDecoder.decode("", "");
    private static final String masterKeyAlias = StringDecoder.decode("", "");
    private static final String keyStoreType = StringDecoder.decode("", "");
    // Plain preferences, used when no key can be had, keep their own file: the encrypted one stays untouched.
    private static final String plainFileSuffix = "_plain";
    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            Context context = AppContextHolder.getInstance().getContext();
            try {
                prefs = createMasterKeyPrefs(context);
            } catch (Exception e) {
                // Each failure is logged before the next attempt, so one call can log up to three
                // exceptions.
                AppUtils.logException(e);
                try {
                    prefs = createKeyGenPrefs(context);
                } catch (Exception e2) {
                    AppUtils.logException(e2);
                    try {
                        // deleteLegacyKey swallows its own errors, so the retry runs even if the
                        // delete fails; values already encrypted under the deleted key can no
                        // longer be decrypted.
                        deleteLegacyKey();
                        prefs = createMasterKeyPrefs(context);
                    } catch (Exception e3) {
                        AppUtils.logException(e3);
                        // This call is outside any try, so a failure here reaches the caller with
                        // prefs still null, and the next call runs the whole chain again.
                        prefs = context.getSharedPreferences(getPrefsFileName(context) + plainFileSuffix,
                                Context.MODE_PRIVATE);
                    }
                }
            }
        }
        return prefs;
    }
    private static void deleteLegacyKey() {
        try {
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // A KeyStore must be loaded before containsAlias or deleteEntry; load(null) does so
            // without an input stream.
            keyStore.load(null);
            if (keyStore.containsAlias(masterKeyAlias)) {
                keyStore.deleteEntry(masterKeyAlias);
            }
        } catch (Exception e) {}
    }
    private static SharedPreferences createMasterKeyPrefs(Context context)
            throws GeneralSecurityException, IOException {
        // The key uses AES-256 GCM, needs no user authentication and does not ask for StrongBox
        // hardware.
        MasterKey masterKey = new MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .setUserAuthenticationRequired(false)
                .setRequestStrongBoxBacked(false)
                .build();
        // AES256_SIV is deterministic, so the same preference key always encrypts to the same
        // stored name and lookups work; values use AES256_GCM.
        return EncryptedSharedPreferences.create(
                context,
                getPrefsFileName(context),
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }
    private static SharedPreferences createKeyGenPrefs(Context context)
            throws GeneralSecurityException, IOException {
        // The spec allows only encryption and decryption with a 256-bit key; block mode and
        // padding come from StringDecoder.
        KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
                masterKeyAlias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(StringDecoder.decode("", ""))
                .setEncryptionPaddings(StringDecoder.decode("", ""))
                .setKeySize(256)
                .setUserAuthenticationRequired(false)
                .build();
        // MasterKey.Builder rejects a spec whose alias differs from the builder's alias, so both
        // must stay masterKeyAlias.
        MasterKey masterKey = new MasterKey.Builder(context, masterKeyAlias)
                .setKeyGenParameterSpec(keyGenParameterSpec)
                .build();
        return EncryptedSharedPreferences.create(
                context,
                getPrefsFileName(context),
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }
    public static void putInt(String key, int value){
        // commit writes synchronously and returns a success flag, which this method and the other
        // setters ignore.
        getPrefs().edit().putInt(key, value).commit();
    }
    public static void putFloat(String key, float value){
        getPrefs().edit().putFloat(key, value).commit();
    }
    public static void putLong(String key, long value){
        getPrefs().edit().putLong(key, value).commit();
    }
    private static String getPrefsFileName(Context context) {
        // Both encrypted paths use this name, and the plain fallback appends its own suffix to it.
        return context.getPackageName() + fileSuffix;
    }
    public static void putString(String key, String value){
        getPrefs().edit().putString(key, value).commit();
    }
    public static void putBoolean(String key, boolean value){
        getPrefs().edit().putBoolean(key, value).commit();
    }
    public static int getInt(String key, int defaultValue){
        // After a fallback to the plain file, values written earlier to the encrypted file are not
        // visible, so the default is returned.
        return getPrefs().getInt(key, defaultValue);
    }
    public static float getFloat(String key, float defaultValue){
        return getPrefs().getFloat(key, defaultValue);
    }
    public static long getLong(String key, long defaultValue){
        return getPrefs().getLong(key, defaultValue);
    }
    public static String getString(String key, String defaultValue){
        return getPrefs().getString(key, defaultValue);
    }
    /**
     * The Boolean default is unboxed for the call, so passing null throws NullPointerException.
     */
    public static Boolean getBoolean(String key, Boolean defaultValue){
        return getPrefs().getBoolean(key, defaultValue);
    }
}
