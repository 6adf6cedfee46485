package com.welterex.game.sdk.web;

/**
 * The answer of one request, given on the request's own thread (which has no Looper).
 */
public interface WebThreadListener {
    /** The server's answer, a JSONObject {code, msg, data}. */
    void onSuccess(Object obj);

    /** The request failed: the HTTP status, or -1 when no answer came. */
    void onError(int statusCode);
}
