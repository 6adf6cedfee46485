/*
 * Receives WeChat's callbacks for the login request. WeChat launches this activity, the intent
 * goes to WechatSdkManager's API object with this activity as handler, and the API calls back
 * onReq or onResp. A successful auth response passes its code to
 * WechatSdkManager.handleWXLoginSuccess, a failed one triggers handleWXLoginFail, and the activity
 * finishes after each callback.
 */
package com.welterex.game.sdk.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信登陆授权回调页面
 */
public class HySdkWXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static String TAG = "MicroMsg.WXEntryActivity";
    public static final int GET_TOKEN = 1;// 获取Token
    public static final int CHECK_TOKEN = 2;//验证 Token
    public static final int REFRESH_TOKEN = 3;//刷新 Token
    public static final int GET_INFO = 4;//获取微信用户信息
    public static final int GET_IMG = 5;//获取微信用户个人头像


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            Intent intent = getIntent();
            // Registers with WeChat first if no API object exists yet; if that still leaves none,
            // the intent is not handled.
            if(WechatSdkManager.getWxApi()==null){
                WechatSdkManager.regToWx();
            }
            if(WechatSdkManager.getWxApi() != null) {
                WechatSdkManager.getWxApi().handleIntent(intent, this);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent keeps getIntent() pointing at the newest callback intent before it is
        // dispatched.
        setIntent(intent);
        if(WechatSdkManager.getWxApi()!=null) {
            WechatSdkManager.getWxApi().handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                break;
            default:
                break;
        }
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only SENDAUTH responses are acted on and other response types go straight to finish; on
        // failure the errCode is shown in a toast.
        if(resp.errCode==BaseResp.ErrCode.ERR_OK){
            if(resp.getType()== ConstantsAPI.COMMAND_SENDAUTH) {
                String code = ((SendAuth.Resp) resp).code;
                Log.d(TAG, "微信登录成功="+code);
                WechatSdkManager.handleWXLoginSuccess(code);
            }
        }else{
            if(resp.getType()== ConstantsAPI.COMMAND_SENDAUTH){
                Toast.makeText(this,"微信登录失败="+resp.errCode,Toast.LENGTH_SHORT).show();
                Log.d(TAG, "微信登录失败="+resp.errCode);
                WechatSdkManager.handleWXLoginFail();
            }
        }
        finish();
    }

}
