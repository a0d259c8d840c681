package app.util;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.KeyGenerator;

import strings.StringDecoder;

/**
 * KeyStore 工具类
 * <p/>
 * 生成密钥用于AES加解密，密钥存储在安全的{@link KeyStore}里
 */

public final class KeyStoreHelper {

    private static final String KEYSTORE_PROVIDER = StringDecoder.decode("", "");

    static final String KEY_ALGORITHM = StringDecoder.decode("", "");

    static final String DEFAULT_ALIAS = StringDecoder.decode("", "");

    private static final int KEY_SIZE = 256;

    private static KeyGenParameterSpec buildSpec(String alias) {
        return new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(StringDecoder.decode("", ""))
                .setEncryptionPaddings(StringDecoder.decode("", ""))
                .setKeySize(KEY_SIZE)
                .build();
    }

    public static final KeyGenParameterSpec DEFAULT_SPEC = buildSpec(StringDecoder.decode("", ""));


    /**
     * Ensures that a key with the given {@link KeyGenParameterSpec} exists
     * in the Android keystore, generating it if it is missing.
     *
     * @param spec the KeyGenParameterSpec of the key to be created.
     * @return the key store alias of the key
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public static String ensureKey(KeyGenParameterSpec spec)
            throws GeneralSecurityException, IOException {
        validateSpec(spec);

        if (!aliasExists(spec.getKeystoreAlias())) {
            generateKey(spec);
        }
        return spec.getKeystoreAlias();
    }

    private static void validateSpec(KeyGenParameterSpec spec) {
        if (spec.getKeySize() != KEY_SIZE) {
            throw new IllegalArgumentException(
                    StringDecoder.decode("", "") + spec.getKeySize()
                            + StringDecoder.decode("", ""));
        }
        if (spec.getBlockModes().equals(new String[]{StringDecoder.decode("", "")})) {
            throw new IllegalArgumentException(
                    StringDecoder.decode("", "")
                            + Arrays.toString(spec.getBlockModes()));
        }
        if (spec.getPurposes() != (KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)) {
            throw new IllegalArgumentException(StringDecoder.decode("", "") + spec.getPurposes());
        }
        if (spec.getEncryptionPaddings().equals(new String[]{StringDecoder.decode("", "")})) {
            throw new IllegalArgumentException(
                    StringDecoder.decode("", "")
                            + Arrays.toString(spec.getEncryptionPaddings()));
        }
    }

    /**
     * Checks if a given alias exists in the Android key store
     *
     * @param alias the alias to check for
     * @return {@code true} if a key with the given alias exists in the keystore
     * @throws GeneralSecurityException
     * @throws IOException
     */
    private static boolean aliasExists(String alias) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
        keyStore.load(null);
        return keyStore.containsAlias(alias);
    }

    /**
     * Builds the KeyGenParameterSpec for {@link #DEFAULT_ALIAS}.
     *
     * @return {@link KeyGenParameterSpec} for the default alias
     * @see #ensureKey(KeyGenParameterSpec)
     */
    private static KeyGenParameterSpec defaultSpec() {
        return buildSpec(DEFAULT_ALIAS);
    }

    private static void generateKey(KeyGenParameterSpec spec) throws GeneralSecurityException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(StringDecoder.decode("", ""), KEYSTORE_PROVIDER);
        keyGenerator.init(spec);
        keyGenerator.generateKey();
    }
}
