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
        requestBuilder.addHeader(StringDecoder.StringDecryptor.decrypt("", ""), androidId);

        final String key = original.header(StringDecoder.StringDecryptor.decrypt("", ""));
        if (!(StringDecoder.StringDecryptor.decrypt("", "")).equals(key)) {
            final long storedLong = DeviceInfo.getStoredLong();
            final String str = DeviceInfo.getStoredAddress();

            if (storedLong != -1 && !TextUtils.isEmpty(str)) {
                requestBuilder.addHeader(StringDecoder.StringDecryptor.decrypt("", ""), String.valueOf(storedLong));
                requestBuilder.addHeader(StringDecoder.StringDecryptor.decrypt("", ""), str);
            }
        }
        requestBuilder.addHeader(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", ""));

        return chain.proceed(requestBuilder.build());
    }
}
