package app.network;

import app.util.NetworkUtils;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request original = chain.request();
        final Request.Builder requestBuilder = original.newBuilder();

        final String androidId = NetworkUtils.getAndroidId();
        requestBuilder.addHeader(StringDecoder.StringDecryptor.decrypt("", ""), androidId);

        final String key = original.header(StringDecoder.StringDecryptor.decrypt("", ""));
        if (!(StringDecoder.StringDecryptor.decrypt("", "")).equals(key)) {
            final long storedLong = NetworkUtils.getStoredLong();
            final String str = NetworkUtils.getStoredAddress();

            if (storedLong != -1 && !TextUtils.isEmpty(str)) {
                requestBuilder.addHeader(StringDecoder.StringDecryptor.decrypt("", ""), String.valueOf(storedLong));
                requestBuilder.addHeader(StringDecoder.StringDecryptor.decrypt("", ""), str);
            }
        }
        requestBuilder.addHeader(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", ""));

        return chain.proceed(requestBuilder.build());
    }
}
