/*
 * Receives a request outcome: either failure with the request, status code and message, or success
 * with the body text.
 */
package app.network;

import okhttp3.Request;

public abstract class RequestCallback {
    public abstract void onFailure(Request request, int statusCode, String message);

    public abstract void onSuccess(String body);
}
