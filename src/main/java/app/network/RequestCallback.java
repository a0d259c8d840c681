package app.network;

import okhttp3.Request;

public abstract class RequestCallback {
    public abstract void onFailure(Request call, int statusCode, String message);

    public abstract void onError(String clientState);
}
