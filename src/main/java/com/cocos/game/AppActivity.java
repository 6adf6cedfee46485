/*
 * Hosts the game and connects it to the SDK. onCreate first registers this activity with
 * SdkManager, then gives HYSdkManager the fixed setup values. It then registers the login, logout
 * and exit callbacks. Login results are copied into SdkManager's state and then passed to the
 * scripts. Lifecycle events, permission answers and activity results are forwarded to the SDK
 * side.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import base.org.hygame.home.BaseJSJAVABridge;

import com.cocos.game.sdk.SdkManager;
import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.ZalleRenSdkCallback;

import org.json.JSONObject;

/**
 * The game's activity: sets the SDK up and hands its results to the game scripts, which call the
 * SDK through SdkManager, HyPermissionManager and HYSdkManager.
 */
public class AppActivity extends Activity {
    /**
     * Fixed values, passed unchanged to HYSdkManager.setInfo.
     */
    private static final int GAME_ID = 1001;
    private static final int ORIENTATION = 1;
    private static final String PLATFORM = "android";
    private static final boolean IS_TEST = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so that the SdkManager calls made afterward, which use getGameActivity, find
        // this activity.
        SdkManager.setCurrentActivity(this);
        HYSdkManager.setInfo(this, GAME_ID, ORIENTATION, PLATFORM, IS_TEST);
        HYSdkManager.setGameSdkCallback("login", new ZalleRenSdkCallback() {
            @Override
            public void onSuccess(Object result) {
                // The cast expects the login result to be a JSONObject, and optString gives "" for
                // a missing field.
                JSONObject login = (JSONObject) result;
                SdkManager.setUid(login.optString("uid"));
                SdkManager.setSessionId(login.optString("token"));
                SdkManager.setUserName(login.optString("userName"));
                SdkManager.setSdkLogin(true);
                // The full JSON goes to the scripts only after SdkManager's login state is set.
                BaseJSJAVABridge.callJs("loginCallback", login.toString());
            }

            @Override
            public void onFail(String msg) {
                // callJs quotes msg and sends "" in place of null.
                BaseJSJAVABridge.callJs("loginFailCallback", msg);
            }
        });
        HYSdkManager.setGameSdkCallback("logout", new ZalleRenSdkCallback() {
            @Override
            public void onSuccess(Object result) {
                SdkManager.logout();
            }

            // Failures of logout, and below of exit, are ignored.
            @Override
            public void onFail(String msg) {
            }
        });
        HYSdkManager.setGameSdkCallback("exit", new ZalleRenSdkCallback() {
            @Override
            public void onSuccess(Object result) {
                SdkManager.quitGame();
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        HYSdkManager.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        HYSdkManager.onStop(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HyPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, whatever its request code, is passed to SdkManager.
        SdkManager.onActivityResult(requestCode, resultCode, data);
    }
}
