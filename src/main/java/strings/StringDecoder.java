package strings;

/**
 * String-hiding helper the code calls. It reveals nothing: each form hands back its first argument unchanged.
 */
public final class StringDecoder {

    private StringDecoder() { }

    public static String decode(String value, String key) {
        return value;
    }

    public static String decrypt(String value, String key) {
        return value;
    }
}
