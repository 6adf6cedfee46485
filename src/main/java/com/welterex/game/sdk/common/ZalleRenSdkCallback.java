package com.welterex.game.sdk.common;

/**
 * What the game registers with HYSdkManager.setGameSdkCallback for "login", "logout" and "exit".
 */
public interface ZalleRenSdkCallback {
    /** A JSONObject (login: uid, userName, token) or a String. */
    void onSuccess(Object result);

    void onFail(String msg);
}
