package com.welterex.game.sdk.user;

public interface WechatLoginCallbackInterface {
    /**
     * 微信登陆结果回调
     * @param retType 1 = 授权成功
     * @param resultMsg 微信授权码
     */
    void onWechatLoginResult(int retType, String resultMsg);
}
