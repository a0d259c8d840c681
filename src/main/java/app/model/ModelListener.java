/*
 * Callback contract for ad events: an error reports an int code and message, while every other
 * event passes the affected AdItem.
 */
package app.model;

public interface ModelListener {

    void onError(int code, String message);

    void onLoad(AdItem item);

    void onShow(AdItem item);

    void onClose(AdItem item);

    void onClick(AdItem item);

    void onReady(AdItem item);

    void onComplete(AdItem item);

    void onSkip(AdItem item);

    void onFinish(AdItem item);
}
