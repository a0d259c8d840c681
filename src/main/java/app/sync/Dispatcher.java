/*
 * Uploads batches of event JSON to a server, or caches them when a stored id, a stored token or a
 * network connection is missing. flush drains the cache and runs each batch back through enqueue,
 * so batches that still cannot upload are cached again; storePending drains it into local
 * processing instead. When an upload fails, or succeeds with a nonzero error code, once the
 * request manager reports the retry limit reached for that path, the events are parsed and passed
 * one by one to AnalyticsTracker.
 */
package app.sync;

import app.network.HttpRequestManager;
import app.network.RequestCallback;

import app.util.AppUtils;
import app.util.DeviceInfo;

import core.StringDecryptor;

import analytics2.AnalyticsTracker;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dispatcher {

    // 单例模式
    private static final Dispatcher instance = new Dispatcher();

    /** 待发送批次列表（用于缓存未上传的事件） */
    private final List<PendingBatch> pendingBatches = new CopyOnWriteArrayList<>();

    /** storeEvents 的同步锁 */
    private final Object lock = new Object();

    private Dispatcher() {
    }

    /** 将事件数组包装为JSON字符串，失败时返回空串 */
    private String buildPayload(JSONArray events) {
        try {
            JSONObject payload = new JSONObject();
            // Events sit under a single key in a wrapper object; on failure the empty string tells
            // upload to skip the request.
            payload.put(StringDecryptor.decrypt("",""), events);
            return payload.toString();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return "";
    }

    public static Dispatcher getInstance(){
        return instance;
    }

    /**
     * 逐条解析事件并交给 AnalyticsTracker 处理。
     * @param events 要处理的事件数组
     */
    private void storeEvents(JSONArray events) {
        if (events == null || events.length() <= 0){
            return;
        }
        synchronized (lock) {
            for (int i = 0; i < events.length(); i++) {
                // Each event is unwrapped two object levels deep to reach its name and custom
                // data; any missing level skips that event.
                JSONObject obj = events.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                JSONObject json = obj.optJSONObject(StringDecryptor.decrypt("",""));
                if (json == null) {
                    continue;
                }
                JSONObject data = json.optJSONObject(StringDecryptor.decrypt("",""));
                if (data == null) {
                    continue;
                }
                String event_name = data.optString(StringDecryptor.decrypt("",""));
                JSONObject custom_data = data.optJSONObject(StringDecryptor.decrypt("",""));
                // custom_data may be null; only a non-empty name is required.
                if (!TextUtils.isEmpty(event_name)) {
                    AnalyticsTracker.getInstance().trackAdjustCallback(event_name, custom_data);
                }
            }
        }
    }

    /**
     * 上传事件，条件不满足时加入待发送列表
     */
    public void enqueue(JSONArray events) {
        long appId   = DeviceInfo.getStoredLong();
        String token = DeviceInfo.getStoredAddress();
        // A stored id of -1, an empty token or no network sends the batch to the cache instead of
        // uploading.
        if (appId == -1 || TextUtils.isEmpty(token) || !AppUtils.isNetworkConnected()) {
            // 暂时无法上传，先缓存事件
            pendingBatches.add(new PendingBatch(events));
        } else {
            upload(StringDecryptor.decrypt("",""), events);
        }
    }

    /**
     * 重新上传缓存的事件
     */
    public void flush() {
        if (!pendingBatches.isEmpty()){
            // 先取出当前批次，避免重新入队的批次被清除
            List<PendingBatch> batches = new ArrayList<>(pendingBatches);
            pendingBatches.removeAll(batches);
            for (PendingBatch pendingBatch : batches) {
                if (pendingBatch != null) {
                    enqueue(pendingBatch.events);
                }
            }
        }
    }

    /**
     * 上传事件到服务器
     */
    private void upload(final String eventsApiPath, final JSONArray events) {
        final String eventsString = buildPayload(events);
        // 负载为空时不上传
        if (TextUtils.isEmpty(eventsString)) {
            return;
        }
        HttpRequestManager.getInstance().postBody(eventsString, eventsApiPath, new RequestCallback() {
            @Override
            public void onFailure(Request request, int statusCode, String message) {
                // Events are stored locally only once retries for this path are exhausted; earlier
                // failures do nothing here.
                if (HttpRequestManager.getInstance().hasReachedRetryLimit(eventsApiPath)){
                    storeEvents(events);
                }
            }
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // A missing or zero error code counts as success; unparseable responses are
                    // ignored.
                    long errorCode = jsonObj.optLong(StringDecryptor.decrypt("",""));
                    if (errorCode != 0L && HttpRequestManager.getInstance().hasReachedRetryLimit(eventsApiPath)) {
                        storeEvents(events);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * 处理所有未上传的事件
     */
    public void storePending() {
        if (!pendingBatches.isEmpty()){
            // 先取出当前批次，避免同时加入的批次被清除
            List<PendingBatch> batches = new ArrayList<>(pendingBatches);
            pendingBatches.removeAll(batches);
            for (PendingBatch pendingBatch : batches) {
                if (pendingBatch != null) {
                    storeEvents(pendingBatch.events);
                }
            }
        }
    }
}
