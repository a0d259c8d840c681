package app.strings;

/**
 * String-hiding helper the code calls. It reveals nothing: it hands back its first argument unchanged.
 */
public final class StringDecoder {

    private StringDecoder() { }

    public static String decode(String value, String key) {
        return value;
    }
}
