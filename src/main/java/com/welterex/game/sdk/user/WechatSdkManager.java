/*
 * Handles WeChat login through the WeChat OpenSDK. regToWx creates and registers the API with
 * wxAppId. wxLogin sends an authorization request and stores the callback. Each handleWXLogin
 * method delivers the result once and then clears the callback.
 */
package com.welterex.game.sdk.user;

import com.welterex.game.sdk.common.HYSdkManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatSdkManager {
    private static WechatLoginCallbackInterface _wechatLoginCallback;

    /**
     * Must be set before regToWx; null or empty disables WeChat login.
     */
    public static String wxAppId;
    private static IWXAPI wxApi;

    public static void wxLogin(WechatLoginCallbackInterface cb) {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // wxApi is assigned only in regToWx with a non-empty id, so that must run first.
        wxApi.sendReq(req);

        _wechatLoginCallback = cb;
    }

    public static void handleWXLoginSuccess(String code) {
        if (_wechatLoginCallback != null) {
            // Success passes 1 and the auth code, failure passes 0 and an empty string; clearing
            // the callback drops any repeated result.
            _wechatLoginCallback.onWechatLoginResult(1, code);
        }
        _wechatLoginCallback = null;
    }

    public static void handleWXLoginFail() {
        if (_wechatLoginCallback != null) {
            _wechatLoginCallback.onWechatLoginResult(0, "");
        }
        _wechatLoginCallback = null;
    }

    public static boolean isShowWechat() {
        if (wxAppId == null) {
            return false;
        }

        return !wxAppId.isEmpty();
    }


    public static void regToWx() {
        if (wxAppId == null) {
            return;
        }

        if (wxAppId.isEmpty()) {
            return;
        }

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(HYSdkManager.getIniContext(), wxAppId, true);

        // 将该app注册到微信
        wxApi.registerApp(wxAppId);
    }

    public static IWXAPI getWxApi() {
        return wxApi;
    }
}
