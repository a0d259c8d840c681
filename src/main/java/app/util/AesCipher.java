/*
 * Encrypts and decrypts strings with a javax.crypto Cipher, turning a text key into exactly 16
 * characters before building the SecretKeySpec. encrypt returns the cipher output as Base64
 * without line breaks, and decrypt expects that same form, so text from one can be passed to the
 * other with the same key. Both methods return null instead of throwing on any failure.
 */
package app.util;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import strings.StringDecoder;

public class AesCipher {

    public static String decrypt(String value, String key) {

        SecretKeySpec skeySpec = null;
        try {

            // A null key throws here and the outer catch returns null, while an empty key is not
            // rejected and is padded in full.
            int length = key.length();
            if (length != 16) {
                // Keys over 16 characters keep only their first 16, and shorter ones get the
                // decoded string appended once per missing character, so a key of length 10 gets 6
                // appends.
                if (length > 16) {
                    //选择前面16个字符
                    key = key.substring(0, 16);
                } else {
                    //未满16位,补充至16位
                    int last_length = 16 - length;
                    for (int i = 0; i < last_length; i++) {
                        key += StringDecoder.decode("", "");
                    }
                }
            }

            byte[] raw = key.getBytes(StringDecoder.decode("", ""));
            skeySpec = new SecretKeySpec(raw, StringDecoder.decode("", ""));

            Cipher cipher = Cipher.getInstance(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] encrypted = Base64.decode(value, Base64.NO_WRAP);//先用base64解密

            // Failures in the final step, such as a wrong key or corrupt data, are printed and
            // give null, as do setup and Base64 errors in the outer catch.
            try {
                byte[] original = cipher.doFinal(encrypted);
                return new String(original, StringDecoder.decode("", ""));
            } catch (Exception e) {
                System.out.println(e.toString());
                return null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String encrypt(String value, String key) {

        SecretKeySpec skeySpec = null;

        try {
            // TextUtils.isEmpty is also true for null, so neither case reaches the key padding
            // below.
            if (TextUtils.isEmpty(key)) {
                System.out.print(StringDecoder.decode("", ""));
                return null;
            }

            int length = key.length();
            if (length != 16) {
                if (length > 16) {
                    //选择前面16个字符
                    key = key.substring(0, 16);
                } else {
                    //未满16位,补充至16位
                    int last_length = 16 - length;
                    for (int i = 0; i < last_length; i++) {
                        key += StringDecoder.decode("", "");
                    }
                }
            }

            byte[] raw = key.getBytes(StringDecoder.decode("", ""));
            skeySpec = new SecretKeySpec(raw, StringDecoder.decode("", ""));

            Cipher cipher = Cipher.getInstance(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            // A null value throws here and is caught, so the method returns null.
            byte[] encryptedBytes = cipher.doFinal(value.getBytes(StringDecoder.decode("", "")));
            return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
