package com.cocos.game.sdk;

import android.app.Activity;

import base.org.hygame.home.BaseJSJAVABridge;
import base.org.hygame.home.sdk.BaseSdkManager;

import com.welterex.game.sdk.common.HYSdkManager;

/**
 * The game's SDK glue: the permission chain ends here in the SDK's init, and the storage
 * permission's result goes to the scripts.
 */
public class SdkManager extends BaseSdkManager {

    /** Keeps the game activity and makes the clipboard and the vibrator ready. */
    public static void setCurrentActivity(Activity activity) {
        BaseSdkManager.setCurrentActivity(activity);
        initClipboardManager();
        initVibrator();
    }

    public static void needPremissionInit() {
        HYSdkManager.initInterface(getGameActivity());
    }

    public static void noticeRWPermissionResult(boolean granted) {
        BaseJSJAVABridge.callJs("rwPermissionCallback", granted ? "1" : "0");
    }
}
