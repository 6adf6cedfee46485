/*
 * Sends each SDK request as a URL-encoded form POST on a new WebThreadTask. post first puts the
 * common fields from AppConfig (game id, platform, device data, uid, token) and then the caller's
 * name/value pairs, and a pair with a common field's name replaces that value. The thread writes
 * the body, parses a 200 answer as JSON and calls the listener on that same thread. The listener
 * gets onSuccess with the parsed object, or else onError with the HTTP status, or -1 when no
 * status was read. The log calls pass no listener, so their answers are dropped.
 */
package com.welterex.game.sdk.web;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's requests to its server. Each request is a form POST to WebCfg.HOST + "/" + action on
 * its own thread; the server answers {code (1 = ok), msg, data}.
 */
public class WebManager {
    private static final String TAG = "WebManager";

    /** loginType 1: userName and password; 2: mobile and smsCode; any type with uid and token: the saved session. */
    public static WebThreadTask startLogon(String uid, String token, String userName, String password, String mobile,
                                           String smsCode, int loginType, WebThreadListener listener) {
        // The uid and token pairs replace AppConfig's common values, and the login type goes out
        // as its decimal text.
        return post("user/login", listener, "uid", uid, "token", token, "user_name", userName, "password", password,
                "mobile", mobile, "code", smsCode, "login_type", "" + loginType);
    }

    public static WebThreadTask startRegister(Context context, String userName, String password, WebThreadListener listener) {
        return post("user/register", listener, "user_name", userName, "password", password);
    }

    public static WebThreadTask startWechatLogin(String code, WebThreadListener listener) {
        return post("user/wechat_login", listener, "code", code);
    }

    public static WebThreadTask startTapTapLogin(String kid, String macKey, int ageRange, WebThreadListener listener) {
        return post("user/taptap_login", listener, "kid", kid, "mac_key", macKey, "age_range", "" + ageRange);
    }

    public static WebThreadTask reqPhoneLoginVerifyCodeSms(Context context, String mobile, WebThreadListener listener) {
        return post("sms/send", listener, "mobile", mobile);
    }

    public static WebThreadTask startChangePassword(Context context, String userName, String oldPassword, String newPassword,
                                                    WebThreadListener listener) {
        return post("user/change_password", listener, "user_name", userName, "old_password", oldPassword,
                "new_password", newPassword);
    }

    public static WebThreadTask startResetPassword(String mobile, String smsCode, String newPassword, WebThreadListener listener) {
        return post("user/reset_password", listener, "mobile", mobile, "code", smsCode, "new_password", newPassword);
    }

    public static WebThreadTask startBindPhone(String mobile, String smsCode, WebThreadListener listener) {
        return post("user/bind_mobile", listener, "mobile", mobile, "code", smsCode);
    }

    public static WebThreadTask startRealName(String cardName, String cardId, WebThreadListener listener) {
        return post("user/real_name", listener, "card_name", cardName, "card_id", cardId);
    }

    public static WebThreadTask sendHeartbeat(WebThreadListener listener) {
        // Carries only the common fields.
        return post("user/heartbeat", listener);
    }

    public static WebThreadTask reqTakUpdateStatus(Context context, WebThreadListener listener) {
        return post("sdk/taptap_update", listener);
    }

    public static WebThreadTask sendPaySettingReq(Activity activity, String roleLev, String platformId, WebThreadListener listener) {
        return post("pay/setting", listener, "role_level", roleLev, "platform_id", platformId);
    }

    public static WebThreadTask sendIapAntiAddictionReq(Activity activity, String roleLev, String amount, String uid,
                                                        WebThreadListener listener) {
        return post("pay/anti_addiction", listener, "role_level", roleLev, "amount", amount, "uid", uid);
    }

    public static void logAction(String actionType, JSONObject content) {
        // A null content is sent as an empty value.
        post("log/action", null, "action_type", actionType, "content", content == null ? "" : content.toString());
    }

    public static void sendSdkActionInfo(Context context, String dataType) {
        // The three device ids are read from HYSdkManager at the time of the call.
        post("log/sdk_action", null, "data_type", dataType, "oaid", HYSdkManager.getOaid(),
                "android_id", HYSdkManager.getAndroidId(), "device_id", HYSdkManager.getHyDeviceId());
    }

    static WebThreadTask post(final String action, final WebThreadListener listener, String... keysAndValues) {
        // LinkedHashMap keeps insertion order, so the body lists the common fields first; a caller
        // pair with a common name keeps that field's position but takes the new value.
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("game_id", "" + AppConfig.gameId);
        params.put("platform", AppConfig.platform);
        params.put("imei", AppConfig.imei);
        params.put("model", AppConfig.model);
        params.put("device_info", AppConfig.deviceInfo);
        params.put("uid", AppConfig.uid);
        params.put("token", AppConfig.token);
        // An odd trailing name without a value is ignored.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        WebThreadTask task = new WebThreadTask(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when the connection fails before a status is read.
                int status = -1;
                JSONObject answer = null;
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> p : params.entrySet()) {
                        // Null values, such as a uid not yet set in AppConfig, go out as empty
                        // values.
                        String value = p.getValue() == null ? "" : p.getValue();
                        // "&" goes before every pair but the first; for example {a=1, b="x y"}
                        // gives "a=1&b=x+y", since URLEncoder writes a space as "+".
                        body.append(body.length() == 0 ? "" : "&").append(p.getKey()).append('=')
                                .append(URLEncoder.encode(value, "UTF-8"));
                    }
                    // WebCfg.HOST is read when the thread runs, not when post is called.
                    HttpURLConnection conn = (HttpURLConnection) new URL(WebCfg.HOST + "/" + action).openConnection();
                    // Connecting and reading each time out after 10 s; a timeout lands in the
                    // catch, and the listener then gets onError with whatever status was read, or
                    // -1 if none was.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.toString().getBytes("UTF-8"));
                    }
                    status = conn.getResponseCode();
                    // Any other status reads no body, so answer stays null and onError gets that
                    // status; a 200 whose body is not JSON ends as onError(200).
                    if (status == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = conn.getInputStream()) {
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            byte[] buffer = new byte[4096];
                            for (int n; (n = in.read(buffer)) != -1; ) {
                                bytes.write(buffer, 0, n);
                            }
                            answer = new JSONObject(bytes.toString("UTF-8"));
                        }
                    }
                } catch (Exception e) {
                    // Every exception, JSON parsing included, is only logged; whether answer was
                    // set decides the outcome below.
                    Log.e(TAG, action + " failed: " + e);
                }
                // The cast holds because this Runnable only runs as the body of the WebThreadTask
                // built here. A task cancelled before this check, or a call without a listener,
                // ends without a callback; cancelling after the check does not stop it.
                if (listener == null || ((WebThreadTask) Thread.currentThread()).isCancelled()) {
                    return;
                }
                if (answer != null) {
                    // Any JSON answer counts as success, whatever its "code"; callers check it
                    // themselves.
                    listener.onSuccess(answer);
                } else {
                    listener.onError(status);
                }
            }
        });
        // The thread starts before the task is returned, so it may already have finished when the
        // caller gets it.
        task.start();
        return task;
    }
}
