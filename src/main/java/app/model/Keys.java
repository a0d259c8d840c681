/*
 * Gathers thirty-nine named string constants used as keys elsewhere in the app. Each value comes
 * from a StringDecryptor.decrypt call rather than a literal. Interface fields are implicitly
 * public, static and final, so every call runs once, in declaration order, when the interface is
 * first initialized.
 */
package app.model;

import core.StringDecryptor;

public interface Keys {

    /**
     * Values are fixed after initialization. If any decrypt call throws, the interface fails to
     * initialize, and the first access to any constant raises ExceptionInInitializerError.
     */
    String KEY_01 = StringDecryptor.decrypt("", "");
    String KEY_02 = StringDecryptor.decrypt("", "");
    String KEY_03 = StringDecryptor.decrypt("", "");
    String KEY_04 = StringDecryptor.decrypt("", "");
    String KEY_05 = StringDecryptor.decrypt("", "");
    String KEY_06 = StringDecryptor.decrypt("", "");
    String KEY_07 = StringDecryptor.decrypt("", "");

    String KEY_08 = StringDecryptor.decrypt("", "");
    String KEY_09 = StringDecryptor.decrypt("", "");
    String KEY_10 = StringDecryptor.decrypt("", "");
    String KEY_11 = StringDecryptor.decrypt("", "");
    String KEY_12 = StringDecryptor.decrypt("", "");
    String KEY_13 = StringDecryptor.decrypt("", "");
    String KEY_14 = StringDecryptor.decrypt("", "");
    String KEY_15 = StringDecryptor.decrypt("", "");
    String KEY_16 = StringDecryptor.decrypt("", "");
    String KEY_17 = StringDecryptor.decrypt("", "");
    String KEY_18 = StringDecryptor.decrypt("", "");
    String KEY_19 = StringDecryptor.decrypt("", "");

    String KEY_20 = StringDecryptor.decrypt("", "");
    String KEY_21 = StringDecryptor.decrypt("", "");
    String KEY_22 = StringDecryptor.decrypt("", "");
    String KEY_23 = StringDecryptor.decrypt("", "");
    String KEY_24 = StringDecryptor.decrypt("", "");
    String KEY_25 = StringDecryptor.decrypt("", "");
    String KEY_26 = StringDecryptor.decrypt("", "");
    String KEY_27 = StringDecryptor.decrypt("", "");
    String KEY_28 = StringDecryptor.decrypt("", "");
    String KEY_29 = StringDecryptor.decrypt("", "");

    /**
     * The blank-line grouping has no effect on behavior; each constant is computed independently
     * of the others.
     */
    String KEY_30 = StringDecryptor.decrypt("", "");

    String KEY_31 = StringDecryptor.decrypt("", "");
    String KEY_32 = StringDecryptor.decrypt("", "");
    String KEY_33 = StringDecryptor.decrypt("", "");

    String KEY_34 = StringDecryptor.decrypt("", "");
    String KEY_35 = StringDecryptor.decrypt("", "");
    String KEY_36 = StringDecryptor.decrypt("", "");
    String KEY_37 = StringDecryptor.decrypt("", "");
    String KEY_38 = StringDecryptor.decrypt("", "");
    String KEY_39 = StringDecryptor.decrypt("", "");
}
