/*
 * Acts as a static hub between the game's JavaScript layer and Android: shared fields hold the
 * current activity, login and SDK flags, age data and user identity, and most methods read or
 * write them. Other methods pull values that JS stored on BaseJSJAVABridge, forward work to
 * ImagePicker or VoiceHelper, or report back through BaseJSJAVABridge.callJs or
 * CocosJavascriptJavaBridge. setCurrentActivity must run before any method that calls
 * getGameActivity(). initClipboardManager and initVibrator must run before setClipboardData and
 * vibrateShort, which otherwise log an error and return. Many members return fixed values or have
 * empty bodies.
 */
package base.org.hygame.home.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import base.org.hygame.home.BaseJSJAVABridge;
import base.org.hygame.home.ImagePicker;
import base.org.hygame.home.VoiceHelper;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * All members are static, so one copy of this state is shared by the whole process.
 */
public class BaseSdkManager {
    private static int _batteryVal = 100;
    private static String _cpuABI;
    /**
     * Caches a granted RECORD_AUDIO check; once true, checkAudioPermission skips the system query,
     * and nothing here resets it.
     */
    static boolean _hasAudioPermission = false;
    public static boolean _isReqSdkInit = false;
    public static boolean _isNeedLogout = false;
    public static boolean _isSdkLogin = false;
    public static String _ageStatus = "";
    public static String _ageNum = "";
    public static boolean _isSdkInt = false;
    /**
     * Null until setCurrentActivity runs; methods that call getGameActivity() use it without a
     * null check, except setRefreshRate.
     */
    public static Activity _gameActivity;
    public static final String TAG = "BaseSdkManager";
    public static String _uid;
    public static String _sessionId;
    public static String _userName;
    /**
     * Null until initClipboardManager runs; setClipboardData checks for that.
     */
    public static ClipboardManager clipboardManager;
    /**
     * Null until initVibrator runs; vibrateShort returns early while it is null.
     */
    private static Vibrator vibrator;

    public static boolean getIsSdkLogin() {
        return BaseSdkManager._isSdkLogin;
    }

    public static void setSdkLogin(boolean isLogin) {
        BaseSdkManager._isSdkLogin = isLogin;
    }

    /**
     * Publishes the flag as the string "YES" in the bridge's key/value store, where JS can read
     * it.
     */
    public static void doCommonAction() {
        BaseJSJAVABridge.setNativeVal("isCanGetDeviceManufacturer", "YES");
    }

    public static boolean isSdkInit() {
        return BaseSdkManager._isSdkInt;
    }

    public static void setSdkInt(boolean isInit) {
        BaseSdkManager._isSdkInt = isInit;
    }

    public static void initSdk() {

    }

    public static void login() {
    }

    /**
     * The flag is cleared before JS is notified, so a getIsSdkLogin call made from logoutCallback
     * already returns false.
     */
    public static void logout() {
        BaseSdkManager.setSdkLogin(false);
        BaseJSJAVABridge.callJs("logoutCallback", "");
    }

    public static void exitSDK() {
        Log.d(BaseSdkManager.TAG, "exitSDK calling...");
    }

    public static void setAgeStatus(String ageStatus) {
        BaseSdkManager._ageStatus = ageStatus;
    }

    public static String getAgeStatus() {
        return BaseSdkManager._ageStatus;
    }

    public static void setAgeNum(String ageNum) {
        BaseSdkManager._ageNum = ageNum;
    }

    public static String getAgeNum() {
        return BaseSdkManager._ageNum;
    }

    public static void reqUserAgeCallBack() {
        Log.d(BaseSdkManager.TAG, "reqUserAgeCallBack calling...");
    }

    /**
     * Logged at error level, so it shows even when debug output is filtered.
     */
    public static void setCurrentActivity(Activity activity) {
        Log.e(BaseSdkManager.TAG, "setCurrentActivity calling...");
        BaseSdkManager._gameActivity = activity;
    }

    public static String getUid() {
        return _uid;
    }

    public static void setUid(String uid) {
        _uid = uid;
    }

    public static String getSessionId() {
        return _sessionId;
    }

    public static void setSessionId(String sessionId) {
        _sessionId = sessionId;
    }

    public static String getUserName() {
        return _userName;
    }

    public static void setUserName(String userName) {
        _userName = userName;
    }

    public static Activity getGameActivity() {
        return BaseSdkManager._gameActivity;
    }

    public static boolean isReqSdkInit() {
        return _isReqSdkInit;
    }

    public static void setReqSdkInit(boolean isReq) {
        _isReqSdkInit = isReq;
    }

    public static boolean isNeedLogout() {
        return _isNeedLogout;
    }

    public static void setIsNeedLogout(boolean isNeed) {
        _isNeedLogout = isNeed;
    }

    /**
     * Collects the order, price, product, zone and role values that JS stored on the bridge under
     * these keys into local variables.
     */
    public static void charge() {
        String orderId = BaseJSJAVABridge.getNativeValByKey("orderId");
        String callbackUrl = BaseJSJAVABridge.getNativeValByKey("callback_url");
        String price = BaseJSJAVABridge.getNativeValByKey("realPayMoney");
        String productName = BaseJSJAVABridge.getNativeValByKey("productName");
        String productId = BaseJSJAVABridge.getNativeValByKey("productID");
        String zone_name = BaseJSJAVABridge.getNativeValByKey("zone_name");
        String zone_id = BaseJSJAVABridge.getNativeValByKey("zone_id");
        String roleName = BaseJSJAVABridge.getNativeValByKey("roleName");
        String role_level = BaseJSJAVABridge.getNativeValByKey("role_level");
        String role_uin = BaseJSJAVABridge.getNativeValByKey("role_uid");
        String role_rid = BaseJSJAVABridge.getNativeValByKey("role_rid");
    }

    /**
     * Absolute path of the app's OBB directory, taken from the current activity.
     */
    public static String getObbFloderPath() {
        return getGameActivity().getObbDir().getPath();
    }

    /**
     * Builds "main.<versionCode>.<package>.obb"; for version 12 and package com.a.b this gives
     * "main.12.com.a.b.obb". If the package lookup fails, no version is appended, giving
     * "main..com.a.b.obb".
     */
    public static String getObbFileName() {
        String packgetName = getGameActivity().getPackageName();
        String obbName = "main.";
        int versionCode = 0;
        try {
            versionCode = getGameActivity().getPackageManager().getPackageInfo(packgetName, 0).versionCode;
            obbName += versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return obbName + "." + packgetName + ".obb";
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getPackageVersionCode() {
        String packgetName = getGameActivity().getPackageName();
        int versionCode = 0;
        try {
            versionCode = getGameActivity().getPackageManager().getPackageInfo(packgetName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * destory runs first, then the activity is finished, and System.exit(0) ends the process right
     * away.
     */
    public static void quitGame() {
        destory();
        getGameActivity().finish();
        System.exit(0);
    }

    public static void destory() {
    }

    public static String getInCheckkey() {
        return "";
    }

    public static String getCheckCenterUrl() {
        return "";
    }

    public static boolean getIsHttp() {
        return false;
    }

    public static boolean getIsNeedSdk() {
        return false;
    }

    public static boolean getIsNeedSdkExit() {
        return false;
    }

    public static String getLoginTypeArrStr() {
        return "WELTEREX";
    }

    public static String getRyDeviceId() {
        return "";
    }

    public static String getChargeTeam() {
        return "";
    }

    public static String getTransformTeam() {
        return "";
    }

    public static String getLoginBgPath() {
        return "";
    }

    public static String getLoginImgLogo() {
        return "";
    }

    /**
     * ImagePicker's result comes back through onActivityResult below, which forwards to the same
     * singleton.
     */
    public static void pickPhotoAlbumImg(int width, int height, String resultUrl) {
        ImagePicker.getInstance().openPhoto(width, height, resultUrl);
    }

    /**
     * Reads eight voice settings as raw strings from the bridge, logs them, and passes them
     * unparsed to VoiceHelper in this order.
     */
    public static void initVoice() {
        String voiceMaxTime = BaseJSJAVABridge.getNativeValByKey("cvoice_voiceMaxTime");
        String frontTimeout = BaseJSJAVABridge.getNativeValByKey("cvoice_frontTimeout");
        String backTimeout = BaseJSJAVABridge.getNativeValByKey("cvoice_backTimeout");
        String netTimeout = BaseJSJAVABridge.getNativeValByKey("cvoice_netTimeout");
        String simpleRate = BaseJSJAVABridge.getNativeValByKey("cvoice_simpleRate");
        String language = BaseJSJAVABridge.getNativeValByKey("cvoice_language");
        String accent = BaseJSJAVABridge.getNativeValByKey("cvoice_accent");
        String isPunctuation = BaseJSJAVABridge.getNativeValByKey("cvoice_isPunctuation");
        String logStr = "voiceMaxTime:" + voiceMaxTime + ", frontTimeout:" + frontTimeout + ", backTimeout:" + backTimeout + ", netTimeout:" + netTimeout + ", simpleRate:" + simpleRate + ", language:" + language + ", accent:" + accent + ", isPunctuation:" + isPunctuation;
        Log.d(BaseSdkManager.TAG, logStr);
        VoiceHelper.getInstance().initVoice(voiceMaxTime, frontTimeout, backTimeout, netTimeout, simpleRate, language, accent, isPunctuation);
    }

    /**
     * On API 23 and up, a missing grant starts a request with code 1 and returns false without
     * waiting for the user's answer. The cache is set only on a later call that finds the
     * permission granted. Below API 23 the permission comes with the install, so true is cached at
     * once.
     */
    public static boolean checkAudioPermission() {
        if (BaseSdkManager._hasAudioPermission) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permiss = {Manifest.permission.RECORD_AUDIO};
            if ((ContextCompat.checkSelfPermission(BaseSdkManager.getGameActivity(), permiss[0]) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(BaseSdkManager.getGameActivity(), permiss, 1);
                return false;
            }
        }
        BaseSdkManager._hasAudioPermission = true;
        return true;
    }

    /**
     * When the permission had to be requested, this call records nothing; recording starts only on
     * a later call made after the grant.
     */
    public static void startRecord() {
        if (checkAudioPermission()) {
            VoiceHelper.getInstance().startRecord();
        }
    }

    public static void stopRecord() {
        VoiceHelper.getInstance().stopRecord();
    }

    public static void cancelRecord() {
        VoiceHelper.getInstance().cancelRecord();
    }

    /**
     * Every request code is forwarded, so ImagePicker must ignore results that are not its own.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(BaseSdkManager.TAG, "onActivityResult:" + requestCode + "," + resultCode);
        ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Package name read from the Application object rather than from the activity.
     */
    public static String getPackgetName() {
        return getGameActivity().getApplication().getPackageName();
    }

    /**
     * Looks up the label resource id from the package info and resolves it to text. A labelRes of
     * 0 makes getString throw, and the catch then returns "". Any other failure also returns "".
     */
    public static synchronized String getAppName() {
        try {
            PackageManager packageManager = getGameActivity().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getGameActivity().getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            Resources resources = getGameActivity().getResources();
            return resources.getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Copies the asset at copy_path into a file at to_path. Errors are only logged, so a file that
     * was partly written can remain.
     */
    public static void copyFileToPath(String copy_path, String to_path) {
        try {
            Log.d("31====obb", copy_path);
            Log.d("32====obb", to_path);
            //使用 IO 流读取和写入文件
            try (InputStream is = _gameActivity.getResources().getAssets().open(copy_path);
                 FileOutputStream fos = new FileOutputStream(new File(to_path))) {

            byte[] buffer = new byte[1024];
            int byteCount = 0;
            // read returns -1 at end of stream; writing only byteCount bytes keeps stale bytes of
            // the last partial buffer out of the file.
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }

            // try-with-resources then closes both streams, even when the copy throws.
            fos.flush();
            }

        } catch (Exception ex) { //捕获异常
            Log.d(TAG, ex.toString());
        }
    }

    /**
     * 设置屏幕刷新率
     *
     * @param refreshRate 需要设定的刷新率
     */
    public static void setRefreshRate(int refreshRate) {
        // Unlike most methods here, a missing activity is logged instead of throwing.
        final Activity act = getGameActivity();
        if (act == null) {
            Log.e("RefreshRate", "Activity is null!");
            return;
        }
        // Window attributes are changed on the UI thread.
        act.runOnUiThread(() -> {
            Window window = act.getWindow();
            if (window == null) {
                Log.e("RefreshRate", "window is null!");
                return;
            }

            WindowManager.LayoutParams attribs = window.getAttributes();
            // The rate is a preference in Hz, and it takes effect only once the changed attributes
            // are passed back through setAttributes.
            attribs.preferredRefreshRate = refreshRate;
            window.setAttributes(attribs);
        });
    }

    /**
     * 获取手机支持的最高刷新率
     *
     * @return 最高刷新率
     */
    public static int getMaxRefreshRate() {
        // The list need not be sorted, so the highest entry is looked for. The int cast truncates, so
        // 59.94 becomes 59.
        float[] rates = getGameActivity().getWindowManager().getDefaultDisplay().getSupportedRefreshRates();
        // Seeding from the first entry means the display must report at least one rate.
        float highest = rates[0];
        for (float rate : rates) {
            highest = Math.max(highest, rate);
        }
        return (int) highest;
    }

    /**
     * 设置剪切板内容
     *
     * @param content         要复制的文本
     * @param okCallMethod    成功时传给 alertCallback 的参数
     * @param errorCallMethod 失败时传给 alertCallback 的参数
     */
    public static void setClipboardData(String content, String okCallMethod, String errorCallMethod) {
        // When not initialized, neither JS callback is called.
        if (null == clipboardManager) {
            Log.e(TAG, "ClipboardManager not initialized");
            return;
        }
        try {
            // "label" is only the clip's description shown by the system; the copied text is
            // content.
            ClipData clip = ClipData.newPlainText("label", content);
            clipboardManager.setPrimaryClip(clip);

            // okCallMethod is passed as the argument of alertCallback, so JS decides what success
            // means.
            BaseJSJAVABridge.callJs("alertCallback", okCallMethod);
        } catch (Exception e) {
            Log.e(TAG, "Failed to set clipboard data", e);
            BaseJSJAVABridge.callJs("alertCallback", errorCallMethod);
        }
    }

    /**
     * Must run after setCurrentActivity, because it takes the service from the activity's base
     * context.
     */
    public static void initClipboardManager() {
        clipboardManager =
                (ClipboardManager) getGameActivity().getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    protected static void initVibrator() {
        // Vibrator
        vibrator = (Vibrator) getGameActivity().getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void oneKeyShareGame(String content) {

    }

    /**
     * Both arguments come from JS as strings, and parse errors are not caught here. On API 26 and
     * up the amplitude must be 1–255 or VibrationEffect.DEFAULT_AMPLITUDE (-1), or createOneShot
     * throws. Below API 26 the amplitude is ignored. For example, "50" and "128" give a 50 ms
     * pulse at about half strength.
     */
    public static void vibrateShort(String duration, String amplitude) {
        Log.e(TAG, "振动接口vibrateShort");
        if (null == vibrator || !vibrator.hasVibrator()) {
            Log.e(TAG, "Failed to vibrateShort");
            return;
        }
        long _duration = Long.parseLong(duration);
        int _amplitude = Integer.parseInt(amplitude);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(_duration, _amplitude));
        } else {
            vibrator.vibrate(_duration);
        }
    }

    public static void reportUserRegister(String userId) {

    }

    public static void queryChargeProducts() {

    }

    public static void sdkExit(){

    }

    public static void uploadUserInfo(int type){

    }

    public static void testJavaFunc() {

    }

    public static void reportChargeSuccess(String userId, String orderId, String price, String productId) {

    }

    public static void reqAndroidPermissionByJs() {

    }

    public static boolean isShowGm() {
        return false;
    }

    public static boolean isUseSdkUserCenter() {
        return false;
    }

    public static  void openSdkUserCenter() {
    }

    public static void handleConsume(String callbackUrl) {

    }

    /**
     * Fixed language code; it does not follow the device locale.
     */
    public static String getLangType() {
        return "zh_cn";
    }

    public static String getOaid() {
        return "";
    }

    /**
     * The dialog is built on the UI thread because _gameActivity may be called from the game
     * thread. setCancelable(false) keeps back presses and outside taps from closing it, so the
     * repair button is the only way out.
     */
    public static void showRepairTipDialog() {
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(_gameActivity);
                builder.setTitle("提示");
                builder.setMessage("检测到游戏异常，点击修复以恢复正常");
                builder.setCancelable(false);

                builder.setPositiveButton("修复", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked the repair button.
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString("window.onRepairConfirm && window.onRepairConfirm();");
                            }
                        });
                    }
                });

                builder.show();
            }
        });
    }

    public static String getPriceByProductId(String productId) {
        return "";
    }
}
