/*
 * Header-name constants, each computed once by StringDecoder.StringDecryptor.decrypt when the
 * interface is first initialized. As interface fields they are implicitly public, static and
 * final, so implementers and callers share the same strings.
 */
package app.network;

import decoder.StringDecoder;

public interface HeaderKeys {
    String headerKey1 = StringDecoder.StringDecryptor.decrypt("", "");
    String headerKey2 = StringDecoder.StringDecryptor.decrypt("", "");
    String headerKey3 = StringDecoder.StringDecryptor.decrypt("", "");
    String headerKey4 = StringDecoder.StringDecryptor.decrypt("", "");
    String headerKey5 = StringDecoder.StringDecryptor.decrypt("", "");
    String headerKey6 = StringDecoder.StringDecryptor.decrypt("", "");
    String headerKey7 = StringDecoder.StringDecryptor.decrypt("", "");
    String headerKey8 = StringDecoder.StringDecryptor.decrypt("", "");
    String headerKey9 = StringDecoder.StringDecryptor.decrypt("", "");
    String headerKey10 = StringDecoder.StringDecryptor.decrypt("", "");
    String headerKey11 = StringDecoder.StringDecryptor.decrypt("", "");
}
