package strings;

/**
 * String-hiding helper the code calls. It reveals nothing: it hands back its first argument unchanged.
 */
public final class T {

    private T() { }

    public static String obf(String value, String key) {
        return value;
    }
}
