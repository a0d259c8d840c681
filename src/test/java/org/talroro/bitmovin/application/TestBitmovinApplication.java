/*
 * Gives Robolectric tests an application that first resets the static non-final fields of a fixed
 * list of app classes to false, 0 or null by type. It then registers an in-memory AndroidKeyStore,
 * grants every permission the manifest requests, creates each declared content provider, and only
 * then runs BitmovinApplication.onCreate, so the app's own start-up already sees all of these.
 * MemoryKeyStoreProvider maps the KeyStore service to Store and the AES KeyGenerator service to
 * AesGenerator. Both read and write its static KEYS map, so a key generated under a
 * KeyGenParameterSpec alias can be read back through any Store.
 */
package org.talroro.bitmovin.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.security.keystore.KeyGenParameterSpec;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Robolectric uses this class instead of BitmovinApplication (its name is "Test" + the manifest's
 * application class). It plays the device's part that the host lacks, then starts the app as Android does:
 * an AndroidKeyStore (kept in memory), the declared permissions granted, the manifest's providers created.
 * Each test's app starts as in a new process: the app's lazily made singletons and session flags start empty.
 */
public class TestBitmovinApplication extends BitmovinApplication {

    // Classes whose static (non-final) state belongs to one process.
    private static final String[] PROCESS_STATE = {
            "app.model.ProviderHub", "app.ads2.RemoteConfig", "app.ads2.AdManager", "app.ads2.EventDispatcher",
            "app.network.HttpRequestManager", "app.billing.BillingManager", "app.activities.AppMonitor",
            "app.remote.config.RemoteConfigManager", "connectivity.NetworkMonitor", "adbanner.AdBannerManager",
            "analytics2.EventBatcher", "analytics2.AnalyticsTracker", "app.util.SecurePrefs",
            "app.activities.ActivityStack", "app.ads2.Session", "app.ads2.SessionState"};

    @Override
    public void onCreate() {
        // Class.forName loads each listed class and runs its static initializers before the fields
        // are reset. A name that no longer exists throws ClassNotFoundException, which is rethrown
        // below and stops the application from starting.
        for (String name : PROCESS_STATE) {
            try {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // Static finals are skipped because Field.set refuses them. Instance fields
                    // are left alone.
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
                        field.setAccessible(true);
                        // A primitive field needs its own setter, because set(null, null) throws
                        // on primitives. The listed classes may therefore hold only boolean and
                        // long among their static non-final primitives; an int or float field
                        // would reach set(null, null) and abort start-up.
                        if (field.getType() == boolean.class) {
                            field.setBoolean(null, false);
                        } else if (field.getType() == long.class) {
                            field.setLong(null, 0);
                        } else {
                            // Reference fields become null, which drops any instance or value the
                            // previous test's application left behind.
                            field.set(null, null);
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Every test run creates many application instances, so removing the provider by name
        // first keeps exactly one registered. Without it, addProvider would return -1 and keep the
        // old provider.
        Security.removeProvider(MemoryKeyStoreProvider.NAME);
        Security.addProvider(new MemoryKeyStoreProvider());
        try {
            // One lookup with both flags fills requestedPermissions and providers. Either array is
            // null when the manifest declares none, which is why both are checked.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
            if (info.requestedPermissions != null) {
                shadowOf(this).grantPermissions(info.requestedPermissions);
            }
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    // Each provider is built from its class name and created with its manifest
                    // ProviderInfo. Android likewise creates providers before Application.onCreate
                    // runs.
                    Robolectric.buildContentProvider(Class.forName(provider.name)
                            .asSubclass(android.content.ContentProvider.class)).create(provider);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** The device's AndroidKeyStore: AES keys made by its KeyGenerator, kept by alias. */
    public static final class MemoryKeyStoreProvider extends Provider {
        static final String NAME = "AndroidKeyStore";
        /**
         * The synchronized static map is shared by every Store, every AesGenerator and every
         * provider instance, so keys outlive the re-registration in onCreate. Only
         * engineDeleteEntry removes entries.
         */
        static final Map<String, Key> KEYS = Collections.synchronizedMap(new HashMap<String, Key>());

        public MemoryKeyStoreProvider() {
            super(NAME, "1.0", "AndroidKeyStore kept in memory");
            // The JCA instantiates these classes reflectively by name, so both must stay public
            // with public no-argument constructors.
            put("KeyStore." + NAME, Store.class.getName());
            put("KeyGenerator.AES", AesGenerator.class.getName());
        }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        /**
         * This default applies when no init supplies a size; a spec whose key size is zero or
         * below also leaves it at 256.
         */
        private int size = 256;

        /**
         * A parameterless init keeps the alias and size left by earlier calls on this generator.
         */
        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // Only a KeyGenParameterSpec is accepted; any other spec type fails with
            // ClassCastException.
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            if (spec.getKeySize() > 0) {
                size = spec.getKeySize();
            }
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            // A size-only init leaves the alias unchanged, so the key it produces is stored only
            // if an earlier spec set an alias.
            size = keySize;
        }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                // The key bytes come from the JDK's SunJCE provider, never from this provider's
                // own AES entry.
                KeyGenerator generator = KeyGenerator.getInstance("AES", "SunJCE");
                generator.init(size);
                SecretKey key = generator.generateKey();
                // For example, a spec with alias "k" and size 128 yields a 128-bit key stored
                // under "k". A generator never given a spec returns a 256-bit key and stores
                // nothing.
                if (alias != null) {
                    MemoryKeyStoreProvider.KEYS.put(alias, key);
                }
                return key;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A KeyStore over the shared KEYS map with no certificates, so every entry is a key entry.
     * load and store do nothing, which lets KeyStore.load(null) succeed.
     */
    public static final class Store extends KeyStoreSpi {
        private final Map<String, Key> keys = MemoryKeyStoreProvider.KEYS;

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return keys.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // No creation time is kept, so an existing alias reports the current time.
            return keys.containsKey(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // The password and chain are ignored, and a later entry under the same alias replaces
            // the earlier one.
            keys.put(alias, key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            keys.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(keys.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return keys.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // This gives the same answer as engineContainsAlias, because only key entries exist.
            return keys.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        /**
         * Keys are not written anywhere; they live only as long as the KEYS map in this JVM.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
