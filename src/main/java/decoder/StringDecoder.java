package decoder;

/**
 * String-hiding helper the code calls. It reveals nothing: each form hands back its first argument unchanged.
 */
public final class StringDecoder {

    public static final StringDecryptor decryptor = new StringDecryptor();

    private StringDecoder() { }

    public static String decode(String value, String key) {
        return value;
    }

    public static String decrypt(String value, String key) {
        return value;
    }

    public static final class StringDecryptor {

        public static String decrypt(String value, String key) {
            return value;
        }
    }
}
