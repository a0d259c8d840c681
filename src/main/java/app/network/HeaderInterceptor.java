/*
 * An OkHttp interceptor that rebuilds each outgoing request with extra headers. It adds the
 * Android ID and a constant name/value pair to each request. Unless the request already carries a
 * particular marker value, it also adds a stored id and address.
 */
package app.network;

import app.util.DeviceInfo;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import decoder.StringDecoder;

public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request original = chain.request();
        final Request.Builder requestBuilder = original.newBuilder();

        final String androidId = DeviceInfo.getAndroidId();
        // addHeader appends, so a header of the same name already on the request is kept next to
        // the new one.
        requestBuilder.addHeader(StringDecoder.StringDecryptor.decrypt("", ""), androidId);

        final String key = original.header(StringDecoder.StringDecryptor.decrypt("", ""));
        // When the original request's marker header equals the decrypted value, the stored id and
        // address are not attached. A missing header (null key) counts as not equal.
        if (!(StringDecoder.StringDecryptor.decrypt("", "")).equals(key)) {
            final long userId = DeviceInfo.getStoredLong();
            final String address = DeviceInfo.getStoredAddress();

            // -1 means no stored id. Both headers are sent together or not at all.
            if (userId != -1 && !TextUtils.isEmpty(address)) {
                requestBuilder.addHeader(StringDecoder.StringDecryptor.decrypt("", ""), String.valueOf(userId));
                requestBuilder.addHeader(StringDecoder.StringDecryptor.decrypt("", ""), address);
            }
        }
        requestBuilder.addHeader(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", ""));

        return chain.proceed(requestBuilder.build());
    }
}
