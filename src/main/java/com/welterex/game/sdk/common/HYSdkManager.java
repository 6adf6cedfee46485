/*
 * Static entry point that a game calls for initialization, login, payment, exit, logout, agreement
 * pages and the floating ball, keeping almost all shared state in static AppConfig fields plus two
 * stored activities. setInfo stores the game id, orientation and platform and selects the test or
 * formal web configuration, while initInterface registers device identification and, until
 * AppConfig.isInitSuccess is set, sends the init request. login picks a login screen from the
 * cached last login type, and handleLoginSuccess fills AppConfig, fires the "login" callback,
 * shows the floating ball and starts or stops the heartbeat. payment runs a real-name check and an
 * anti-addiction request before realPayment fetches pay settings and opens the pay activity.
 */
package com.welterex.game.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.floatingview.FloatingMagnetView;
import com.welterex.game.sdk.floatingview.FloatingView;
import com.welterex.game.sdk.floatingview.MagnetViewListener;
import com.welterex.game.sdk.pay.HYSdkPayActivity;
import com.welterex.game.sdk.pay.HYSdkPayInfo;
import com.welterex.game.sdk.user.HySdkAutoLoginView;
import com.welterex.game.sdk.user.HySdkLastPhoneLoginActivity;
import com.welterex.game.sdk.user.HySdkNormalRegActivity;
import com.welterex.game.sdk.user.HySdkPhoneLoginActivity;
import com.welterex.game.sdk.user.HySdkRealNameActivity;
import com.welterex.game.sdk.user.HySdkSelectTapTapActivity;
import com.welterex.game.sdk.user.HyUserCenterActivity;
import com.welterex.game.sdk.user.LoginActivity;
import com.welterex.game.sdk.user.TapTapSdkManager;
import com.welterex.game.sdk.user.WechatSdkManager;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.InitData;
import com.welterex.game.sdk.web.WebCfg;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;
import com.welterex.game.sdk.web.WebViewResourceHelper;

import java.net.URLDecoder;
import java.security.Security;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HYSdkManager {
    /**
     * Activity from the most recent login call whose activity was not finishing.
     */
    public static Activity logincontext;

    /**
     * Written by setInfo and by the first initInterface run; the real-name, agreement,
     * registration, floating-ball and user-center methods start activities from it through
     * getIniContext, so one of those two must have run first or those calls hit a null activity.
     */
    private static Activity initcontext;
    private static final String TAG = "HYSdkManager";

    /**
     * Created lazily by both setGameSdkCallback and getGameSdkCallback, so a lookup before any
     * registration returns null instead of throwing.
     */
    private static HashMap<String, ZalleRenSdkCallback> _sdkCallbackMap;
    /**
     * Static so the cancel listener built inside exit can dismiss the same dialog instance.
     */
    private static HySdkCustomDialog exitdialog;

    public static boolean isHideFloatingBall = false;

    // 渠道SDK登录跳转定义
    public static final int LOGIN_RESULT_CODE = 100;

    // 渠道SDK充值跳转定义
    public static final int PAY_RESULT_CODE = 101;

    //渠道实名认证跳转定义
    public static final int REALNAME_RESULT_CODE = 103;

    //应用启动，初始化操作
    public static void initInterface(Activity context) {

        // AppConfig.isTest is written by setInfo, so this log appears only when setInfo ran with
        // isTest true beforehand.
        if (AppConfig.isTest) {
           Log.d("hy-sdk=", "cp开始调用initInterface接口");
        }

        DeviceIdentifier.register(context.getApplication()); // 必须调用
        // The stored activity, device reads, init request and third-party setup happen only while
        // AppConfig.isInitSuccess is false; repeated calls after that only register the device
        // identifier and report SDK_INIT.
        if(!AppConfig.isInitSuccess){
            try{
                initcontext =context;
                // getDeviceId can throw, for example a SecurityException when the phone-state
                // permission is missing; the catch lets initialization continue with no IMEI.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                AppConfig.imei = tm.getDeviceId();
            }catch (Exception e){
                e.printStackTrace();
            }

            // Normalizes a missing IMEI to an empty string so later readers always get a non-null
            // value.
            if(AppConfig.imei == null){
                AppConfig.imei ="";
            }


            try{
                // Wrapped separately so a failure here cannot stop the init request below from
                // being sent.
                WebViewResourceHelper.addChromeResourceIfNeeded(context);
            }catch (Exception e){
                e.printStackTrace();
            }

            //设置设备机器型号
            AppConfig.model = android.os.Build.MODEL;

            InitData.sendInitReq();

            WechatSdkManager.regToWx();

            // TapTap setup runs only when TapTapSdkManager.isShowTapTap reports it enabled.
            if(TapTapSdkManager.isShowTapTap()){
                TapTapSdkManager.initTaptapSdk();
            }

        }

        // Reported on every call, including calls made after initialization already succeeded.
        sendSdkActionInfo("SDK_INIT");
    }

    //设置微信APP ID
    public static void setWechatInfo(String wxAppId){
        WechatSdkManager.wxAppId = wxAppId;
    }

    //设置TapTap配置
    public static void setTapTapCfg(String clientId,String clientToken){
        TapTapSdkManager.setTapTapCfg(clientId,clientToken);
    }


    //设置是否隐藏SDK账号登录功能
    public static void setIsHideHYAccount(boolean isHide){
        AppConfig.isHideHYAccount = isHide;
    }

    //设置游戏基础信息
    public static void setInfo(Activity context, int gameId, int oritation, String platform, boolean isTest) {
        initcontext =context;


        if (isTest) {
            Log.d("hy-sdk=", "setInfo 完毕");
        }

        // JVM-wide DNS cache setting: successful lookups are kept 600 seconds (10 × 60) and failed
        // lookups 10 seconds.
        Security.setProperty("networkaddress.cache.ttl", Integer.toString(10 * 60)); //设置缓存10分钟
        Security.setProperty("networkaddress.cache.negative.ttl", "10");

        AppConfig.gameId = gameId;
        AppConfig.platform = platform;
        AppConfig.oritation = oritation;

        // 获取系统信息
        String deviceBrand = Build.BRAND;
        String devMode = Build.MODEL;
        // Brand, model and OS release are joined with "$_$", e.g. "BrandX", "ModelY" and "12" give
        // "BrandX$_$ModelY$_$12".
        String phoneModel = deviceBrand + "$_$" + devMode;

        String androidVersion = Build.VERSION.RELEASE;
        String deviceInfo = phoneModel + "$_$" + androidVersion;
        AppConfig.deviceInfo = deviceInfo;


        // Only oritation 1 means portrait; any other value, including 0, takes the landscape
        // branch, which passes the same 455 magnitude negated to AutoSize.
        if (AppConfig.oritation == 1) {
            //竖屏
            AppConfig.ISPORTRAIT = true;
            AppConfig.AUTOSIZE = new AutoSize(455.0F, true);


        } else {
            //横屏
            AppConfig.ISPORTRAIT = false;

            AppConfig.AUTOSIZE = new AutoSize(-455.0F, true);
        }


        AppConfig.isTest = isTest;

        // isTest picks which host and pay-page pair WebCfg is initialized with.
        if (AppConfig.isTest) {
            //设置测试版环境的地址
            WebCfg.initWebConfiguration(WebCfg.HOST_TEST, WebCfg.WEB_PAY_TEST);
        }else{
            WebCfg.initWebConfiguration(WebCfg.HOST_FORMAL, WebCfg.WEB_PAY_FORMAL);
        }


    }

    //登陆入口
    public static void login(Activity context) {

        // A finishing activity cannot host a new screen, so the call is dropped without recording
        // logincontext.
        if(context.isFinishing()){
            return;
        }
        logincontext = context;

        // While init has no result, the first call only sets needLogin and returns; a second call
        // before init answers falls through to the else branch at the end and resends the init
        // request.
        if(!AppConfig.initResult && !AppConfig.needLogin){
            AppConfig.needLogin = true;
            return;
        }

        // Repeat logins are refused only within 5000 ms of the last success: a call 3000 ms after
        // login shows the toast, one 6000 ms after proceeds to the login screens.
        if(AppConfig.isLogin && System.currentTimeMillis()-AppConfig.lastLoginTime < 5000){
            Utils.showToast("当前已登录，如需登录其他账号，请先执行登出操作");
            return;
        }


        // A forced-update flag blocks every login attempt before any screen is opened.
        if (AppConfig.isForceUpdate) {
            Utils.showToast("您的应用版本过低，请升级");
            return;
        }


        if(AppConfig.initResult){
            try {
                // Checked in order: type below 1 opens registration (or the TapTap chooser), a set
                // auto-login flag opens the auto-login view, type 2 opens last phone login, then
                // the TapTap chooser if enabled, else the general LoginActivity; a cached type 2
                // with auto-login set therefore gets the auto-login view.
                int lastLoginType = HySdkLocalCache.getLastLoginType();

                if(lastLoginType <1){
                    //默认进入的注册窗口
                    Intent intent = new Intent(context, HySdkNormalRegActivity.class);

                    if(TapTapSdkManager.isShowTapTap()){
                        intent = new Intent(context, HySdkSelectTapTapActivity.class);
                    }

                    // Each screen is started with an empty bundle; no extras are passed.
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);

                    context.startActivity(intent);

                }else if(HySdkLocalCache.getIsAutoLogin() >0){
                    //上次登录成功，直接进入自动登录页面
                    Intent intent = new Intent(context, HySdkAutoLoginView.class);

                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);

                    context.startActivity(intent);

                }else if(lastLoginType == 2){
                    //直接拉起上次登录方式
                    Intent intent = new Intent(context, HySdkLastPhoneLoginActivity.class);

                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);

                    context.startActivity(intent);

                }else if(TapTapSdkManager.isShowTapTap()){
                    Intent intent = new Intent(context, HySdkSelectTapTapActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);

                    context.startActivity(intent);

                }else{
                    //未登录，则拉取登录方式选择
                    Intent intent = new Intent(context, LoginActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);

                    context.startActivity(intent);

                }
            }catch (Exception e){
                // Failures to start a screen are only printed; the game receives no callback.
                e.printStackTrace();
            }
        }else{
            //发起初始化重新请求
            InitData.sendInitReq();
        }

    }

    //发起支付
    public static void realPayment(final Activity activity ,final HYSdkPayInfo payInfo) {
        // Asks the server for pay settings for this role level and platform; the listener receives
        // the parsed JSON object.
        WebManager.sendPaySettingReq(activity,payInfo.getRoleLev(), payInfo.getCpPlatformId(), new WebThreadListener() {
            @Override
            public void onSuccess(Object jsonObj) {
                JSONObject jsonObject = (JSONObject) jsonObj;
                try {
                    // msg is read before the code check so it can be shown as the toast whenever
                    // code is not 1.
                    String msg = jsonObject.getString("msg");
                    if (jsonObject != null && jsonObject.getInt("code") == 1) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        int iap_ver = dataObj.getInt("iap_ver");
                        String iap_name = URLDecoder.decode(dataObj.getString("iap_name"), "utf-8");
                        // Only iap_ver above 1 opens payment; e.g. iap_ver 1 shows the
                        // configuration-error toast instead.
                        if (iap_ver > 1) {
                            // The URL-decoded iap_name is written to the static WebCfg.ACTION_PAY
                            // before the pay activity starts.
                            WebCfg.ACTION_PAY = iap_name;

                            try {
                                Intent intent = new Intent(activity, HYSdkPayActivity.class);

                                Bundle bundle = new Bundle();
                                // The pay info travels as a Parcelable under "sj_pay_info", and
                                // PAY_RESULT_CODE lets the calling activity recognize the result
                                // in its onActivityResult.
                                bundle.putParcelable("sj_pay_info", payInfo);
                                intent.putExtras(bundle);

                                activity.startActivityForResult(intent, PAY_RESULT_CODE);

                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            // Toasts from this listener are posted to the caller's UI thread with
                            // runOnUiThread.
                            activity.runOnUiThread(new Runnable() { @Override public void run() {
                            Utils.showToast("安卓支付配置错误，请联系客服");
                            } });
                        }
                    } else {
                        activity.runOnUiThread(new Runnable() { @Override public void run() {
                        Utils.showToast(msg);
                        } });
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onError(int statusCode) {
            }
        });

    }

    //拉取游戏退出页面
    public static void exit(final Activity context) {

        if(context.isFinishing()){
            return;
        }

        // No init context means neither initInterface nor setInfo has run, so no exit dialog is
        // offered.
        Activity curCt = getIniContext();

        if(curCt == null){
            return;
        }


        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rechecked inside the runnable because the activity may finish or be destroyed
                // before the posted task runs.
                if(context!=null && !context.isFinishing() && !context.isDestroyed()){
                    Log.i("退出游戏：","记录数据中...");
                    exitdialog = new HySdkCustomDialog(context,"真的要退出游戏吗？");

                    //确定按钮事件
                    exitdialog.setCfmBtnListener(new HySdkCustomDialog.HySdkDiglogListener() {
                        @Override
                        public void onClick(View view, String content, String extData) {
                            ZalleRenSdkCallback sdkCallback = getGameSdkCallback("exit");

                            if(sdkCallback !=null){
                                sdkCallback.onSuccess("success");
                            }

                        }
                    });

                    //取消按钮触发事件
                    exitdialog.setCancelBtnListener(new HySdkCustomDialog.HySdkDiglogListener() {
                        @Override
                        public void onClick(View view, String content, String extData) {
                            // Cancel reports "fail" to the same "exit" callback and then closes
                            // the dialog.
                            ZalleRenSdkCallback sdkCallback = getGameSdkCallback("exit");
                            if(sdkCallback !=null){
                                sdkCallback.onFail("fail");
                            }
                            exitdialog.dismiss();
                        }
                    });

                    exitdialog.show();
                }
            }
        });
    }


    //执行登出操作
    public static void logout() {

        // Clearing the auto-login flag makes the next login call skip the auto-login view.
        AppConfig.isLogin = false;
        HySdkLocalCache.setIsAutoLogin(0);

        if(TapTapSdkManager.isShowTapTap()){
            TapTapSdkManager.taptapLogout();
            TapTapSdkManager.unregisterComplianceCallback();
        }

        // The "logout" callback gets an empty string on success; with no callback registered,
        // logout still completes silently.
        ZalleRenSdkCallback sdkCallback =getGameSdkCallback("logout");

        if(sdkCallback !=null){
            sdkCallback.onSuccess("");
        }
        FloatingView.get().remove();

        // The user-agreement flag is reset to 0 on every logout.
        HySdkLocalCache.saveIsAgreeUserProto(0);
    }

    //游戏数据打点
    public static void logAction(Activity context, String actionType, JSONObject contentJsonObj) {

        WebManager.logAction(actionType, contentJsonObj);

    }

    public static Activity getIniContext() {
        return initcontext;
    }

    //拉完支付配置后冲值
    public static void payment(final Activity activity, final String cpOrderId, final String amount, final String productId, final String productName,
                               final String roleLev, final String sign, final String notifyUrl, final String extraInfo, final String platformId) {

        // With the real-name window enabled and the user uncertified, e.g. auth_win_open 1 and
        // isCertified 0, a non-forced real-name screen opens and no payment request is made.
        if(AppConfig.auth_win_open >0 && AppConfig.isCertified <1){
            Log.e("实名影响=","未实名，无法充值");
            showRealName(false,"");
            return ;
        }


        // Two requests run in sequence: this anti-addiction check and, only when it returns code 1
        // and can_recharge 1, the pay-settings request inside realPayment.
        WebManager.sendIapAntiAddictionReq(activity, roleLev, amount, AppConfig.uid,new WebThreadListener() {
            @Override
            public void onSuccess(Object jsonObj) {
                JSONObject jsonObject = (JSONObject) jsonObj;
                try {
                    String msg = jsonObject.getString("msg");
                    if (jsonObject != null && jsonObject.getInt("code") == 1) {

                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        int canRecharge = dataObj.getInt("can_recharge");

                        if (canRecharge == 1) {
                            // The game's order fields are copied into a fresh HYSdkPayInfo that
                            // realPayment later parcels into the pay activity.
                            HYSdkPayInfo payInfo = new HYSdkPayInfo();

                            payInfo.setAmount(amount);
                            payInfo.setProductId(productId);
                            payInfo.setProductName(productName);
                            payInfo.setSign(sign);
                            payInfo.setNotifyUrl(notifyUrl);
                            payInfo.setExtraInfo(extraInfo);
                            payInfo.setRoleLev(roleLev);
                            payInfo.setCpOrderId(cpOrderId);
                            payInfo.setCpPlatformId(platformId);

                            realPayment(activity,payInfo);

                        } else {

                            // Any refusal, whether code not 1 or can_recharge not 1, shows the
                            // server's msg.
                            activity.runOnUiThread(new Runnable() { @Override public void run() {
                            Utils.showToast(msg);
                            } });
                        }
                    } else {

                        activity.runOnUiThread(new Runnable() { @Override public void run() {
                        Utils.showToast(msg);
                        } });
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onError(int statusCode) {
            }
        });

    }


    //是否强制实名
    public static void showRealName(boolean isForce,String msg) {

        // Requires an active login; the screen is started from the init context, not from the
        // game's current activity.
        if(!AppConfig.isLogin){
            Log.d(TAG,"当前未登录，请先登录");
            return ;
        }

        Intent intent = new Intent();
        intent.setClass(getIniContext(), HySdkRealNameActivity.class);
        // isForce and msg are passed as extras for the real-name screen to read.
        intent.putExtra("isForce", isForce);
        intent.putExtra("msg", msg);
        getIniContext().startActivity(intent);

    }


    //设置回调函数
    public static void setGameSdkCallback(String callbackType, ZalleRenSdkCallback callbackFunc) {
        if (_sdkCallbackMap == null) {
            _sdkCallbackMap = new HashMap<String, ZalleRenSdkCallback>();
        }
        // One callback per type: registering the same type again replaces the earlier callback.
        _sdkCallbackMap.put(callbackType, callbackFunc);
    }

    //获取回调函数
    public static ZalleRenSdkCallback getGameSdkCallback(String callbackType) {
        if (_sdkCallbackMap == null) {
            _sdkCallbackMap = new HashMap<String, ZalleRenSdkCallback>();
        }
        return _sdkCallbackMap.get(callbackType);
    }


    //心跳计时器
    public static Timer heartbeatTimer;

    //开启设备心跳检测
    public static void startHeartbeat(){

        // The flag is set on every call, but the timer is created only once and only when
        // heartIntervals is positive, e.g. 30 gives a first request after 5 seconds and then one
        // every 30 seconds.
        AppConfig.isStartHeartbeta =true;
        //设置定时器,延迟5秒后按心跳间隔（秒）请求心跳接口
        if (heartbeatTimer == null && AppConfig.heartIntervals > 0) {

            heartbeatTimer = new Timer();
            heartbeatTimer.schedule(new TimerTask() {

                public void run() {
                    SdkHeartbetaData.sendHeartbeatCheckRes();
                }
            }, 1000 * 5, AppConfig.heartIntervals * 1000);
        }
    }

    //停止心跳检测
    public static void stopHeartbeat(){
        // Clears only the flag; heartbeatTimer is not cancelled, so its task keeps calling
        // SdkHeartbetaData.sendHeartbeatCheckRes and a later startHeartbeat reuses it without
        // scheduling another.
        AppConfig.isStartHeartbeta =false;
    }


    //调起用户协议页面
    public static void showUserProtoView(){
        // A fresh 6-character random rd_num is appended on each call, so each opened URL differs.
        String url = "https://cdn.gamesdk.example/games/common/agreement/hy_user_proto.html?rd_num="+Utils.getRandomString(6);
        Intent uintent = new Intent(getIniContext(),SdkCommlWebView.class);
        uintent.putExtra("webUrl",url);
        uintent.putExtra("titleStr","用户协议");
        getIniContext().startActivity(uintent);
    }

    //显示隐私协议页面
    public static void showPrivacyAgreementView(){
        String url = "https://cdn.gamesdk.example/games/common/agreement/hy_privacy_agreement.html?rd_num="+Utils.getRandomString(6);
        Intent uintent = new Intent(getIniContext(),SdkCommlWebView.class);
        uintent.putExtra("webUrl",url);
        uintent.putExtra("titleStr","隐私保密协议");
        getIniContext().startActivity(uintent);
    }

    //儿童隐私保护协议
    public static void showChildPrivacyProtoView(){
        String url = "https://cdn.gamesdk.example/games/common/agreement/hy_child_privacy_agreement.html?rd_num="+Utils.getRandomString(6);
        Intent uintent = new Intent(getIniContext(),SdkCommlWebView.class);
        uintent.putExtra("webUrl",url);
        uintent.putExtra("titleStr","儿童隐私保护协议");
        getIniContext().startActivity(uintent);
    }

    //显示注册窗口
    public static void showRegView(){
        // Opens the registration screen from the init context rather than a caller-supplied
        // activity.
        Intent intent = new  Intent(getIniContext(), HySdkNormalRegActivity.class);

        getIniContext().startActivity(intent);
    }

    /**
     * Dialog with the cancel button hidden, so only the confirm button remains; handleLoginSuccess
     * calls it on the UI thread.
     */
    public static  void showUnderAgeTipsView(String tipsStr){
        HySdkCustomDialog dialog =new HySdkCustomDialog(getIniContext(),tipsStr);
        dialog.hideCancelBtn();
        dialog.show();
    }

    public static String getOaid(){
        // API level 28 (P) and below always get an empty string; higher levels ask
        // HYSdkOaidManager, and a null init context or any exception also yields an empty string.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
            return "";
        }

        try{
            if(HYSdkManager.getIniContext() !=null){
                return HYSdkOaidManager.getInstance().getOaidStr(HYSdkManager.getIniContext());
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return "";
    }

    public static String getAndroidId(){
        // ANDROID_ID is read once and cached in AppConfig.androidId; a failure, including a null
        // init context, stores an empty string so a later call reads again.
        if(AppConfig.androidId =="" || AppConfig.androidId ==null){
            try{
                AppConfig.androidId = Settings.Secure.getString(getIniContext().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }catch(Exception e){
                AppConfig.androidId ="";
            }
        }

        return  AppConfig.androidId;
    }

    //上报SDK行为数据，OAID未取到时延迟500毫秒再上报
    public static void sendSdkActionInfo(final String dataType){
        if(AppConfig.isTest){
            Log.d("hy-sdk=","sendSdkActivateInfo ready");
        }

        // Above API 28 with no OAID yet, the report is sent once after a 500 ms delay on a new
        // Timer thread without checking the OAID again; on API 28 and below getOaid is always
        // empty, so the report is sent immediately.
        if(getOaid() =="" || getOaid() ==null){
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                Timer timer = new Timer();

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        WebManager.sendSdkActionInfo(getIniContext(),dataType);
                    }
                },500);

                return;
            }
        }

        WebManager.sendSdkActionInfo(getIniContext(),dataType);
    }

    //游戏生命周期
    public static void applicationDestroy(Context context) {

    }

    //开启悬浮球
    public static void onStart(Activity activity) {
        // Attaches the shared floating view to the given activity; onStop detaches it from the
        // same activity.
        FloatingView.get().attach(activity);
    }

    //关闭悬浮球
    public static void onStop(Activity activity) {
        FloatingView.get().detach(activity);
    }

    public static void showFloatingView(){
        // Reads AppConfig.isHideFloatingBall, the value written by setIsHideFloatingBall.
        if(AppConfig.isHideFloatingBall){
            return;
        }

        //显示悬浮球
        getIniContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatingView.get().add();
                // The listener is set after add on each call; a tap opens the user center from the
                // init context.
                FloatingView.get().listener(new MagnetViewListener() {
                    @Override
                    public void onRemove(FloatingMagnetView magnetView) {

                    }

                    @Override
                    public void onClick(FloatingMagnetView magnetView) {
                        Intent uintent = new Intent(getIniContext(), HyUserCenterActivity.class);

                        getIniContext().startActivity(uintent);
                    }
                });
            }
        });
    }

    public static void hideFloatingView(){
        getIniContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatingView.get().remove();
            }
        });
    }

    //登录、注册成功返回数据
    public static void handleLoginSuccess(JSONObject dataObj,String msg) {
        try {
            // Required keys are read first; a missing key throws JSONException, which is
            // swallowed, leaving any AppConfig fields already written and skipping everything
            // after, including the callback.
            final String newToken = dataObj.getString("token");
            final String uid = dataObj.getString("uid");
            final String username = dataObj.getString("user_name");
            AppConfig.userAge =dataObj.getInt("age");
            AppConfig.isCertified = dataObj.getInt("is_certified");
            AppConfig.heartIntervals = dataObj.getInt("heart_intervals");  //心跳间隔（秒）

            AppConfig.uid = uid;
            AppConfig.LoginType = "";
            AppConfig.nickName = "";
            AppConfig.userName = username;
            AppConfig.isBindPhone = dataObj.getBoolean("is_bind_mobile");
            AppConfig.bindPhoneNum = dataObj.getString("mobile");
            AppConfig.token = newToken;
            AppConfig.EXTRA_INFO ="";
            AppConfig.card_id ="";
            AppConfig.card_name ="";
            AppConfig.isLogin =true;

            // isLogin and this timestamp drive the 5-second repeat-login guard in login.
            AppConfig.lastLoginTime =System.currentTimeMillis();

            // Setting auto-login to 1 makes the next login call open the auto-login view when a
            // last login type is cached.
            HySdkLocalCache.setIsAutoLogin(1);

            final ZalleRenSdkCallback callbackFunc = getGameSdkCallback("login");
            if (callbackFunc != null) {
                // The game's "login" callback receives uid, userName and token on the UI thread.
                getIniContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("uid", uid);
                            ret.put("userName", username);
                            ret.put("token", newToken);
                            callbackFunc.onSuccess(ret);
                        } catch (JSONException ignored) {
                        }
                    }
                });
            }

           // 成人未成年人提示窗
            if(dataObj.has("tips_win_open")){
                if (dataObj.getInt("tips_win_open") > 0) {
                    final String tips_str = dataObj.getString("tips");
                    getIniContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUnderAgeTipsView(tips_str);
                        }

                    });
                }
            }

            //开启悬浮球
            showFloatingView();

            // 在线未成年不能充值
            if(dataObj.getInt("is_customer_out") >0){
                //未成年不可充值
                if(AppConfig.auth_win_open >0 && AppConfig.isCertified <1){
                    //关闭心跳
                    stopHeartbeat();
                    showRealName(true,msg);
                }
            }else{

                // Otherwise an uncertified user gets the optional real-name screen, and the
                // heartbeat starts in either case.
                if(AppConfig.auth_win_open >0 && AppConfig.isCertified <1){
                    showRealName(false,"");
                }

                //开启心跳
                startHeartbeat();
            }

           //更新taptap在线状态
            if(TapTapSdkManager.isShowTapTap()){
                TapTapSdkManager.reqTakUpdateStatus();
            }

        } catch (JSONException e) {
        }
    }

    //展开用户中心
    public static void showUserCenter(){
        // The user center opens only while logged in, from the init context on its UI thread.
        if(!AppConfig.isLogin){
            Utils.showToast("请登录账号");
            return ;
        }

        getIniContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent uintent = new Intent(getIniContext(), HyUserCenterActivity.class);

                getIniContext().startActivity(uintent);
            }
        });
    }

    //设置是否隐藏悬浮球
    public static void setIsHideFloatingBall(boolean isHide){
        AppConfig.isHideFloatingBall =isHide;
    }

    //设置SDK主题白色、黑色
    public static void setSdkThemeType(String themeStr){
        AppConfig.hysdk_theme_type =themeStr;
    }

    //拉起上次登录账号ui
    public static void showLastLoginActivity(Activity activity){
        // Type 1 opens LoginActivity, type 5 the TapTap chooser, and any other value, including 0
        // or 2, the phone login screen.
        int lastLoginType =HySdkLocalCache.getLastLoginType();

        if(lastLoginType ==1){
            //直接拉起上次登录方式
            Intent intent = new Intent(activity, LoginActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);

            activity.startActivity(intent);

        }else if(lastLoginType ==5){
            //直接拉起上次登录方式
            Intent intent = new Intent(activity, HySdkSelectTapTapActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            activity.startActivity(intent);

        }else{
            //直接拉起上次登录方式
            Intent intent = new Intent(activity, HySdkPhoneLoginActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }

    }


    // 用户直接拉起手机登录
    public static void showPhoneLoginActivity(Activity activity){
        Intent intent = new Intent(activity, HySdkPhoneLoginActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    //获取游戏设备ID
    public static String getHyDeviceId(){

        if(AppConfig.hyDeviceId ==null || AppConfig.hyDeviceId ==""){
            //设备id
            try{
                // Builds "35" followed by 13 digits, each the length of one Build field modulo 10,
                // giving 15 characters; e.g. a 12-character BOARD contributes 2. Devices with
                // equal field lengths get the same id, and any exception stores an empty string.
                AppConfig.hyDeviceId="35" +
                        Build.BOARD.length()%10 + Build.BRAND.length()%10 +
                        Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                        Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
                        Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
                        Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
                        Build.TAGS.length()%10 + Build.TYPE.length()%10 +
                        Build.USER.length()%10;

            }catch(Exception e){
                AppConfig.hyDeviceId ="";
            }

        }

        return AppConfig.hyDeviceId;

    }

}
