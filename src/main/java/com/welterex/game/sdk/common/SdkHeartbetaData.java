/*
 * Sends one heartbeat request through WebManager when AppConfig's heartbeat flag is on; the caller
 * decides how often. When the reply signals that the player must stop, the heartbeat is stopped at
 * once. Then, on the UI thread, the server's message is shown and the player is logged out.
 */
package com.welterex.game.sdk.common;

import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;

import org.json.JSONObject;

/**
 * The play-time heartbeat: while started, reports the player to the server; when the server says
 * the player must stop, shows its message and logs out.
 */
public class SdkHeartbetaData {
    public static void sendHeartbeatCheckRes() {
        if (!AppConfig.isStartHeartbeta) {
            return;
        }
        WebManager.sendHeartbeat(new WebThreadListener() {
            @Override
            public void onSuccess(Object obj) {
                JSONObject json = (JSONObject) obj;
                JSONObject data = json.optJSONObject("data");
                // optInt gives 0 for a missing key, so a reply without code or is_customer_out
                // never logs out. A reply with code 1 and is_customer_out 1 does.
                if (json.optInt("code") == 1 && data != null && data.optInt("is_customer_out") > 0) {
                    final String msg = json.optString("msg");
                    HYSdkManager.stopHeartbeat();
                    // The toast and logout touch the UI, so they are posted to the UI thread of
                    // the SDK's activity.
                    HYSdkManager.getIniContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showToast(msg);
                            HYSdkManager.logout();
                        }
                    });
                }
            }

            @Override
            public void onError(int statusCode) {
            }
        });
    }
}
