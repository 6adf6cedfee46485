package com.welterex.game.sdk.user;

public interface TapTapLoginCallbackInterface {


    /**
     * TapTap登陆结果回调
     * @param taptapAuthorizeCode 返回码
     * @param taptapToken TapTap 授权码
     * @param taptapMackey mac key
     * @param ageRange 用户年龄阶段
     */
	void onTapTapLoginResult(int taptapAuthorizeCode,String taptapToken,String taptapMackey, int  ageRange);



}
