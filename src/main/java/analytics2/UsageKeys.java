/*
 * Declares sixteen string constants, each set from a StringDecryptor.decrypt call with two string
 * arguments. As interface fields they are implicitly public, static and final, so any class can
 * read them directly and they are filled once, when the interface is first initialized.
 */
package analytics2;

import core.StringDecryptor;

/**
 * String constants, decoded when the interface is loaded.
 */
public interface UsageKeys {

    /**
     * Each constant comes from its own decrypt call, and no code in this document reads these
     * fields by name.
     */
    String key01 = StringDecryptor.decrypt("", "");
    String key02 = StringDecryptor.decrypt("", "");
    String key03 = StringDecryptor.decrypt("", "");
    String key04 = StringDecryptor.decrypt("", "");
    String key05 = StringDecryptor.decrypt("", "");
    String key06 = StringDecryptor.decrypt("", "");
    String key07 = StringDecryptor.decrypt("", "");
    String key08 = StringDecryptor.decrypt("", "");
    String key09 = StringDecryptor.decrypt("", "");
    String key10 = StringDecryptor.decrypt("", "");
    String key11 = StringDecryptor.decrypt("", "");
    String key12 = StringDecryptor.decrypt("", "");
    String key13 = StringDecryptor.decrypt("", "");
    String key14 = StringDecryptor.decrypt("", "");
    String key15 = StringDecryptor.decrypt("", "");
    String key16 = StringDecryptor.decrypt("", "");
}
