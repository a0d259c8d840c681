/*
 * Holds shared analytics key strings as interface constants. Each one is produced once, when the
 * interface is initialized, by calling StringDecoder.StringDecryptor.decrypt.
 */
package app.report;

import decoder.StringDecoder;

public interface AnalyticsKeys {
    /**
     * Interface fields are implicitly public static final, so any class can read these values
     * without an instance, and they stay fixed after class initialization.
     */
    String sessionTag               = StringDecoder.StringDecryptor.decrypt("", "");
    String eventStart               = StringDecoder.StringDecryptor.decrypt("", "");
    String eventStop                = StringDecoder.StringDecryptor.decrypt("", "");
    String logEvent                 = StringDecoder.StringDecryptor.decrypt("", "");
    String activityPause            = StringDecoder.StringDecryptor.decrypt("", "");
    String activityResume           = StringDecoder.StringDecryptor.decrypt("", "");
    String eventKeyC                = StringDecoder.StringDecryptor.decrypt("", "");
    String sessionStart             = StringDecoder.StringDecryptor.decrypt("", "");
    String sessionEnd               = StringDecoder.StringDecryptor.decrypt("", "");
    String eventKeyA                = StringDecoder.StringDecryptor.decrypt("", "");
    String eventKeyB                = StringDecoder.StringDecryptor.decrypt("", "");
}
