/*
 * A splash screen that logs the last-used account in after a short pause unless the player taps
 * switch. onCreate picks the saved record by last login type and falls back to the last-login
 * screen when none exists. Otherwise it labels the account and posts the login runnable for 1.5 s
 * later; switch and onDestroy both remove that runnable. logonSaved starts the network login.
 * Depending on the server's answer, it hands the result to HYSdkManager and closes the screen, or
 * shows the message, reports failure to the game's login callback and opens a retry screen.
 */
package com.welterex.game.sdk.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welterex.game.sdk.R;
import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.common.HYSdkLangs;
import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.ZalleRenSdkCallback;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;
import com.welterex.game.sdk.web.WebThreadTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Shows the last account and, unless the player switches account first, logs it in: by account
 * and password (login type 1) or by the saved session (types 2, 3 and 5).
 */
public class HySdkAutoLoginView extends BaseActivity {
    /**
     * Pause before logging in, which gives the player time to tap switch.
     */
    private static final long LOGIN_DELAY_MS = 1500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The running login request, kept so that switch can cancel it. It stays null until the delay
     * has elapsed.
     */
    private WebThreadTask loginTask;
    private Runnable login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppConfig.resourceId(this, "hysdk_auto_login", "layout"));
        // Type 1 reads the account-and-password list, type 2 the phone list, and any other type
        // the saved third-party record for that type.
        final int loginType = HySdkLocalCache.getLastLoginType();
        final HashMap<String, String> info;
        if (loginType == 1) {
            ArrayList<String> accounts = HySdkLocalCache.getAccountList(true);
            // The first list entry is taken as the most recent account; a null list leaves info
            // null.
            info = accounts == null ? null : HySdkLocalCache.getUserInfo(accounts.get(0));
        } else if (loginType == 2) {
            ArrayList<String> phones = HySdkLocalCache.getPhoneAccountList(true);
            info = phones == null ? null : HySdkLocalCache.getPhoneUserInfo(phones.get(0));
        } else {
            info = HySdkLocalCache.getLastThirdLoginInfo(loginType);
        }
        // With no saved record there is nothing to log in, so the last-login screen opens instead.
        if (info == null) {
            HYSdkManager.showLastLoginActivity(this);
            finish();
            return;
        }
        TextView label = findViewById(AppConfig.resourceId(this, "accountLabel", "id"));
        if (loginType == 1) {
            label.setText(info.get("loginAcctName"));
        } else if (loginType == 2) {
            String phone = info.get("phoneNum");
            // Numbers longer than ten characters show the first three characters, four asterisks,
            // and everything from the eighth character on: 13812345678 becomes 138****5678.
            label.setText(phone.length() > 10 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
        } else {
            label.setText(info.get("userName"));
        }
        findViewById(AppConfig.resourceId(this, "btn_switch", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the pending runnable stops a login that has not started yet; cancelling
                // the task covers one already sent.
                handler.removeCallbacks(login);
                if (loginTask != null) {
                    loginTask.cancel(true);
                }
                HYSdkManager.showLastLoginActivity(HySdkAutoLoginView.this);
                finish();
            }
        });
        login = new Runnable() {
            @Override
            public void run() {
                // The default retry screen is the full login screen. Types 2 and 5 swap in a more
                // specific screen below.
                Intent retry = new Intent(HySdkAutoLoginView.this, LoginActivity.class);
                if (loginType == 1) {
                    // The saved password is also stored in AppConfig before the login request is
                    // sent.
                    AppConfig.password = info.get("pwd");
                    loginTask = logonSaved(HySdkAutoLoginView.this, "", "", info.get("loginAcctName"), info.get("pwd"), "", 1, retry);
                } else {
                    if (loginType == 2) {
                        retry.setClass(HySdkAutoLoginView.this, HySdkPhoneLoginActivity.class).putExtra("phoneNum", info.get("phoneNum"));
                    } else if (loginType == 5) {
                        retry.setClass(HySdkAutoLoginView.this, HySdkSelectTapTapActivity.class);
                    }
                    // Session types log in by the saved account and token, with empty account name
                    // and password. Only type 2 also sends the phone number.
                    loginTask = logonSaved(HySdkAutoLoginView.this, info.get("account"), info.get("token"), "", "",
                            loginType == 2 ? info.get("phoneNum") : "", loginType, retry);
                }
            }
        };
        // Posted on the main looper, so run executes on the UI thread.
        handler.postDelayed(login, LOGIN_DELAY_MS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a login from starting after the screen is gone if the delay had not yet run out.
        handler.removeCallbacks(login);
    }

    /**
     * Logs a saved account in. On success the login goes to the game and the screen closes; on a
     * refusal or a failure the player gets the message, the game's "login" callback onFail, and
     * the screen `retry` instead.
     */
    static WebThreadTask logonSaved(final Activity screen, String uid, String token, String account, String pwd,
                                    String mobile, int loginType, final Intent retry) {
        return WebManager.startLogon(uid, token, account, pwd, mobile, "", loginType, new WebThreadListener() {
            @Override
            public void onSuccess(Object obj) {
                JSONObject json = (JSONObject) obj;
                JSONObject data = json.optJSONObject("data");
                // Success needs both code 1 and a data object. A code 1 without data is handled as
                // a failure, with the server's message.
                if (json.optInt("code") == 1 && data != null) {
                    HYSdkManager.handleLoginSuccess(data, json.optString("msg"));
                    // The screen closes only after handleLoginSuccess has received the data and
                    // message.
                    screen.finish();
                } else {
                    fail(json.optString("msg"));
                }
            }

            @Override
            public void onError(int statusCode) {
                fail(HYSdkLangs.getStringByResId(R.string.hysdk_network_error));
            }

            // The toast, the callback and the retry screen all touch the UI, so they run on the
            // screen's UI thread. The game's callback is looked up under the key login and skipped
            // when none is registered.
            private void fail(final String msg) {
                screen.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToast(msg);
                        ZalleRenSdkCallback callback = HYSdkManager.getGameSdkCallback("login");
                        if (callback != null) {
                            callback.onFail(msg);
                        }
                        // The retry screen opens before this one finishes, so the player lands on
                        // a screen where they can log in by hand.
                        screen.startActivity(retry);
                        screen.finish();
                    }
                });
            }
        });
    }
}
