/*
 * The URL is the manifest base address followed by apiPath, and each path has its own count of
 * consecutive failures. The retry loop and outside callers of hasReachedRetryLimit share that
 * count, and a success resets it.
 */
package app.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.remote.config.RemoteConfigManager;
import app.util.AppContextHolder;
import app.util.AppUtils;
import app.util.DeviceUtils;
import app.util.TaskExecutor;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

// Requests to the app's own server. Each call runs on TaskExecutor; the answer goes to the
// callback on the main thread: a 2xx body to onSuccess(body), anything else to onFailure.
// A failed call is sent again until hasReachedRetryLimit(apiPath).
public class HttpRequestManager {
    // Manifest meta-data holding the base address of the server (a setting of the build).
    private static final String BASE_ADDRESS_KEY = "app.server.base";

    private static HttpRequestManager instance;

    /**
     * One shared client, so every request passes through HeaderInterceptor and reuses OkHttp's
     * connection pool.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new HeaderInterceptor())
            .build();
    // Failures in a row per api path.
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    /**
     * Cached manifest lookup. baseAddressRead stays true even when the lookup failed, so a missing
     * entry is never looked up again and every later request fails in buildRequest.
     */
    private String baseAddress;
    private boolean baseAddressRead;

    private HttpRequestManager() {
    }

    public static HttpRequestManager getInstance() {
        if (instance == null) {
            synchronized (HttpRequestManager.class) {
                if (instance == null) {
                    instance = new HttpRequestManager();
                }
            }
        }
        return instance;
    }

    public void postBody(String json, String apiPath, RequestCallback cb) {
        send(apiPath, null, json, cb);
    }

    // GET of the base address itself (no path).
    public void requestGet(Headers headers, RequestCallback cb) {
        send("", headers, null, cb);
    }

    /**
     * Compares the path's failure count with the current state's retries count. With no state the
     * limit is 0, so even a path with no failures reports true. Example: with a limit of 3, two
     * failures give false and a third gives true.
     */
    public boolean hasReachedRetryLimit(String apiPath) {
        Integer count = failures.get(apiPath);
        return (count == null ? 0 : count) >= RemoteConfigManager.getInstance().getRetryLimit();
    }

    private synchronized String getBaseAddress() {
        if (!baseAddressRead) {
            baseAddressRead = true;
            try {
                Context context = AppContextHolder.getInstance().getContext();
                Bundle metaData = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (metaData != null) {
                    baseAddress = metaData.getString(BASE_ADDRESS_KEY);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
        return baseAddress;
    }

    private Request buildRequest(String apiPath, Headers headers, String json) {
        String base = getBaseAddress();
        if (TextUtils.isEmpty(base)) {
            // Thrown inside send's try, so a missing base address is reported as a failure with
            // code -1 and the exception text.
            throw new IllegalStateException(BASE_ADDRESS_KEY);
        }
        Request.Builder builder = new Request.Builder().url(base + apiPath);
        if (headers != null) {
            builder.headers(headers);
        }
        if (json != null) {
            // A null media type means the body adds no Content-Type of its own.
            builder.post(RequestBody.create(json, null));
        } else {
            builder.get();
        }
        return builder.build();
    }

    private void send(final String apiPath, final Headers headers, final String json, final RequestCallback cb) {
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Keeps the last built request for onFailure. It stays null if buildRequest threw
                // on every attempt.
                Request request = null;
                int code;
                String message;
                // Retries at once, with no delay, until the path's count reaches the limit. The
                // check comes after the attempt, so at least one request is always made.
                do {
                    try {
                        request = buildRequest(apiPath, headers, json);
                        Response response = client.newCall(request).execute();
                        try {
                            code = response.code();
                            message = response.message();
                            if (response.isSuccessful()) {
                                // The body is read before the finally block closes the response,
                                // since it cannot be read after close.
                                final String body = response.body().string();
                                // This reset is what stops failures from earlier calls on the same
                                // path from counting toward the limit.
                                failures.remove(apiPath);
                                DeviceUtils.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        cb.onSuccess(body);
                                    }
                                });
                                return;
                            }
                        } finally {
                            response.close();
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e);
                        code = -1;
                        message = e.toString();
                    }
                    // Non-2xx answers and exceptions both land here. Calls running at the same
                    // time on one path share the count, so parallel failures can end each other's
                    // loops sooner.
                    failures.merge(apiPath, 1, Integer::sum);
                } while (!hasReachedRetryLimit(apiPath));

                final Request failedRequest = request;
                final int failedCode = code;
                final String failedMessage = message;
                // Only the last attempt's code and message reach the callback.
                DeviceUtils.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onFailure(failedRequest, failedCode, failedMessage);
                    }
                });
            }
        });
    }
}
