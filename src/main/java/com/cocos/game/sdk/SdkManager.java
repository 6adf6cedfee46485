package com.cocos.game.sdk;

import android.app.Activity;

import base.org.hygame.home.BaseJSJAVABridge;
import base.org.hygame.home.sdk.BaseSdkManager;

import com.cocos.game.HyPermissionManager;
import com.welterex.game.sdk.common.HYSdkManager;

/**
 * The game's SDK glue: the permission chain ends here in the SDK's init, the storage
 * permission's result goes to the scripts, and the scripts' calls reach the SDK.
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

    public static void reqAndroidPermissionByJs() {
        HyPermissionManager.reqAndroidPermissionByJs();
    }

    public static boolean getIsNeedSdk() {
        return true;
    }

    public static void login() {
        HYSdkManager.login(getGameActivity());
    }

    public static void charge() {
        HYSdkManager.payment(getGameActivity(), BaseJSJAVABridge.getNativeValByKey("orderId"),
                BaseJSJAVABridge.getNativeValByKey("realPayMoney"), BaseJSJAVABridge.getNativeValByKey("productID"),
                BaseJSJAVABridge.getNativeValByKey("productName"), BaseJSJAVABridge.getNativeValByKey("role_level"),
                "", BaseJSJAVABridge.getNativeValByKey("callback_url"), "", "");
    }

    public static void exitSDK() {
        HYSdkManager.exit(getGameActivity());
    }

    public static boolean getIsNeedSdkExit() {
        return true;
    }

    public static void openSdkUserCenter() {
        HYSdkManager.showUserCenter();
    }

    public static boolean isUseSdkUserCenter() {
        return true;
    }

    public static String getOaid() {
        return HYSdkManager.getOaid();
    }
}
