/*
 * Wraps the TapTap SDK for three jobs: login, the anti-addiction compliance check that must pass
 * before login is reported, and prompting the player to update the game. setTapTapCfg must supply
 * the client id and token before initTaptapSdk runs. loginWithTapTap stores its callback and
 * activity, saves the account values on success, then initTaptapAnti registers a compliance
 * callback and starts the check. Only compliance code 500 reports success to the game.
 * reqTakUpdateStatus asks the server whether an update is needed and may open the dialog, whose
 * buttons lead to tapupdateGame. All state is held in static fields shared by every call.
 */
package com.welterex.game.sdk.user;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.ZalleRenSdkCallback;
import com.welterex.game.sdk.common.HySdkCustomDialog;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.taptap.sdk.update.TapTapUpdate;
import com.taptap.sdk.update.TapTapUpdateCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description taptap管理类
 */
public class TapTapSdkManager {
    /**
     * Filled on successful login; the open id is passed to compliance startup, and the token and
     * mac key are handed to the game callback.
     */
    private static String _taptapOpenId;
    private static String _taptapUnionid;
    private static String _taptapToken;
    private static String _taptapMacKey;
    /**
     * Set by each loginWithTapTap call, replacing earlier values, and read later by the
     * asynchronous login and compliance callbacks.
     */
    private static Activity _curActivity;
    private static TapTapLoginCallbackInterface _taptapLoginCallback;
    /**
     * Created on first use and reused by later showUpdateGameDialog calls.
     */
    private static HySdkCustomDialog exitdialog;
    /**
     * Server flag: 0 shows no dialog, 1 is a forced update with no cancel button, and any other
     * non-zero value is an optional update.
     */
    private static int is_force_update;

    private static String _taptapClientId;
    private static String _taptapClientToken;

    /**
     * Must run before initTaptapSdk and isShowTapTap, which read these values.
     */
    public static void setTapTapCfg(String clientId, String clientToken) {
        _taptapClientId = clientId;
        _taptapClientToken = clientToken;
    }

    /**
     * Null or empty client id returns false, so TapTap is offered only when an id was configured.
     */
    public static boolean isShowTapTap() {
        if (_taptapClientId == null) {
            return false;
        }

        return !_taptapClientId.isEmpty();
    }

    public static void initTaptapSdk() {
        TapTapSdkOptions configs = new TapTapSdkOptions(_taptapClientId, _taptapClientToken, 0);
        // SDK logging is enabled only when AppConfig.isTest is true.
        configs.setEnableLog(AppConfig.isTest);
        // tap防沉迷
        TapTapComplianceOptions options = new TapTapComplianceOptions(true, true);
        // Compliance options go in with the core options, so one init call sets up both.
        TapTapSdk.init(HYSdkManager.getIniContext(), configs, options);

    }

    public static void reqTakUpdateStatus() {
        WebManager.reqTakUpdateStatus(HYSdkManager.getIniContext(), new WebThreadListener() {
            @Override
            public void onSuccess(Object obj) {
                {
                    try {
                        JSONObject json = (JSONObject) obj;
                        if (json != null) {
                            // A missing or non-integer field throws JSONException, which is caught
                            // below, so no dialog is shown.
                            int code = json.getInt("code");
                            if (code == 1) {
                                JSONObject jsonData = json.getJSONObject("data");
                                is_force_update = jsonData.getInt("is_force_update");
                                // For example, 2 opens the dialog with its cancel button kept.
                                if (is_force_update != 0) {
                                    showUpdateGameDialog();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(int msgcode) {
                Log.d("TAG", "onError " + msgcode);

            }
        });
    }

    public static void showUpdateGameDialog() {
        HYSdkManager.getIniContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (exitdialog == null) {

                    // Message and button title are set only when the dialog is first created.
                    exitdialog = new HySdkCustomDialog(HYSdkManager.getIniContext(), "亲爱的玩家，当前游戏包版本较旧，需要更新最新游戏包版本才能继续正常游戏");
                    exitdialog.setCfmBtnTitle("更新");
                }

                if (is_force_update == 1) {
                    exitdialog.hideCancelBtn();
                }

                // Listeners are set again on every call, replacing the previous ones.
                exitdialog.setCfmBtnListener(new HySdkCustomDialog.HySdkDiglogListener() {
                    @Override
                    public void onClick(View v, String id, String text) {
                        tapupdateGame();
                        // With a forced update the dialog stays open after confirm; it closes only
                        // when the update is cancelled in tapupdateGame.
                        if (is_force_update != 1) {
                            exitdialog.dismiss();
                        }
                    }
                });

                exitdialog.setCancelBtnListener(new HySdkCustomDialog.HySdkDiglogListener() {
                    @Override
                    public void onClick(View v, String id, String text) {
                        exitdialog.dismiss();
                    }
                });
                exitdialog.show();
            }
        });
    }

    public static void tapupdateGame() {
        HYSdkManager.getIniContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TapTapUpdate.updateGame(HYSdkManager.getIniContext(), new TapTapUpdateCallback() {
                    @Override
                    public void onCancel() {
                        // Cancelling an optional update does nothing more; cancelling a forced one
                        // closes the dialog and fires the game's "logout" callback, if one is
                        // registered.
                        if (is_force_update == 1) {
                            if (exitdialog != null) {
                                exitdialog.dismiss();
                            }
                            ZalleRenSdkCallback callback = HYSdkManager.getGameSdkCallback("logout");
                            if (callback != null) {
                                callback.onSuccess("");
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The callback must be non-null, since the fail and cancel paths call it without checking.
     */
    public static void loginWithTapTap(TapTapLoginCallbackInterface _cb, Activity curActivitiy) {
        _taptapLoginCallback = _cb;
        _curActivity = curActivitiy;

        String[] scopes = new String[]{"public_profile", "basic_info"};
        TapTapLogin.loginWithScopes(curActivitiy,
                scopes,
                new TapTapCallback<TapTapAccount>() {
                    @Override
                    public void onSuccess(TapTapAccount tapTapAccount) {
                        // Saved before initTaptapAnti, because compliance startup reads the open
                        // id.
                        _taptapOpenId = tapTapAccount.getOpenId();
                        _taptapUnionid = tapTapAccount.getUnionId();
                        // The access token's kid is the value later reported to the game as the
                        // token.
                        _taptapToken = tapTapAccount.getAccessToken().getKid();
                        _taptapMacKey = tapTapAccount.getAccessToken().getMacKey();

                        initTaptapAnti();
                    }

                    @Override
                    public void onFail(TapTapException e) {
                        Log.d("TAG", "TapTap authorization failed. cause: " + e.getMessage());
                        // Failure and cancel both report -1 with null token and key and age 0.
                        _taptapLoginCallback.onTapTapLoginResult(-1, null, null, 0);
                    }

                    @Override
                    public void onCancel() {
                        Log.d("TAG", "TapTap authorization cancelled");
                        _taptapLoginCallback.onTapTapLoginResult(-1, null, null, 0);
                    }
                }
        );
    }

    public static void taptapLogout() {
        TapTapLogin.logout();
    }

    /**
     * Holds the most recently registered callback so unregisterComplianceCallback can remove it.
     */
    static TapTapComplianceCallback tapTapComplianceCallback;

    private static void initTaptapAnti() {
        tapTapComplianceCallback = new TapTapComplianceCallback() {
            @Override
            public void onComplianceResult(int code, Map<String, ?> extra) {
                // 500: 防沉迷校验通过，登录结果返回到此方法，自行处理
                if (code == 500) {
                    if (_taptapLoginCallback != null) {
                        // Success is reported with code 0 plus the saved token, mac key and age
                        // range; any other compliance code reports nothing to the game.
                        int age = TapTapCompliance.getAgeRange();
                        Log.d("taptap 防沉迷 年纪=", age + "");
                        _taptapLoginCallback.onTapTapLoginResult(0, _taptapToken, _taptapMacKey, age);
                    }

                }
            }
        };

        // Registered before startup so the compliance result is delivered to it.
        TapTapCompliance.registerComplianceCallback(tapTapComplianceCallback);

        // 通过 TapTapLogin 检测是否已登录
        if (TapTapLogin.getCurrentTapAccount() != null) {
            // If no current account is found, startup is skipped and the game callback is never
            // called.
            TapTapCompliance.startup(_curActivity, _taptapOpenId);
        }
    }

    public static void unregisterComplianceCallback() {
        // Does nothing before the first login, when no callback has been registered.
        if (tapTapComplianceCallback != null) {
            TapTapCompliance.unregisterComplianceCallback(tapTapComplianceCallback);
        }
    }


}
