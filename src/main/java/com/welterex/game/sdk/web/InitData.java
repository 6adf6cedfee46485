/*
 * Sends the init request. On an answer with code 1 it copies the server's auth_win_open and
 * force-update values into AppConfig and marks the SDK initialised. If a login was asked for
 * earlier (AppConfig.needLogin) and HYSdkManager.logincontext is set, it clears the flag and runs
 * HYSdkManager.login on that activity's UI thread, because the listener runs on the request's own
 * thread. Failures are only logged.
 */
package com.welterex.game.sdk.web;

import android.app.Activity;
import android.util.Log;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.config.AppConfig;

import org.json.JSONObject;

/**
 * The SDK's init request. Its answer marks the SDK ready and runs a login that was asked for
 * before it came.
 */
public class InitData {
    private static final String TAG = "InitData";

    public static void sendInitReq() {
        WebManager.post("sdk/init", new WebThreadListener() {
            @Override
            public void onSuccess(Object obj) {
                JSONObject json = (JSONObject) obj;
                // Any other code leaves both init flags and a pending login as they were.
                if (json.optInt("code") != 1) {
                    Log.e(TAG, "init refused: " + json.optString("msg"));
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    AppConfig.auth_win_open = data.optInt("auth_win_open");
                    // Any value above 0 counts as a forced update.
                    AppConfig.isForceUpdate = data.optInt("is_force_update") > 0;
                }
                AppConfig.initResult = true;
                AppConfig.isInitSuccess = true;
                final Activity activity = HYSdkManager.logincontext;
                if (AppConfig.needLogin && activity != null) {
                    // The flag is cleared before the post, so a later init answer does not start
                    // the login again.
                    AppConfig.needLogin = false;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HYSdkManager.login(activity);
                        }
                    });
                }
            }

            @Override
            public void onError(int statusCode) {
                Log.e(TAG, "init failed: " + statusCode);
            }
        });
    }
}
