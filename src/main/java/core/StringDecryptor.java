package core;

/**
 * String-hiding helper the code calls. It reveals nothing: it hands back its first argument unchanged.
 */
public final class StringDecryptor {

    private StringDecryptor() { }

    public static String decrypt(String value, String key) {
        return value;
    }
}
