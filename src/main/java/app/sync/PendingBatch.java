/*
 * Wraps one event array that Dispatcher caches while uploading is not possible.
 */
package app.sync;

import org.json.JSONArray;

/**
 * 包装待发送的JSON事件数组（用于缓存未上传的事件）
 */
public class PendingBatch {
    /** 存储待上传的事件列表 */
    JSONArray events;

    public PendingBatch(JSONArray events) {
        this.events = events;
    }
}
