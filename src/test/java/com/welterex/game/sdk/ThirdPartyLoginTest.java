/*
 * Tests the two third-party logins end to end against the test server. For WeChat, each login
 * screen's button is clicked and a SendAuth response is fed into the WeChat entry activity, as the
 * WeChat app would send it. An empty code must fail, a real code must log in, and a cancel must
 * leave no login even when a code arrives later. TapTap login goes through the chooser screen,
 * covering a prompt dialog, an invalid-auth failure, success and logout. It also covers the
 * server's update flag (2, 1 and 0) checked on each login.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.login.TapTapLogin;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.HySdkCustomDialog;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.user.HySdkAccountManageActivity;
import com.welterex.game.sdk.user.HySdkNormalRegActivity;
import com.welterex.game.sdk.user.HySdkPhoneLoginActivity;
import com.welterex.game.sdk.user.HySdkSelectTapTapActivity;
import com.welterex.game.sdk.user.HySdkWXEntryActivity;
import com.welterex.game.sdk.user.HyUserCenterActivity;
import com.welterex.game.sdk.user.LoginActivity;
import com.welterex.game.sdk.user.TapTapSdkManager;
import com.welterex.game.sdk.user.WechatSdkManager;
import com.welterex.game.sdk.utils.HySdkLocalCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** WeChat login (the real OpenSDK; the test plays the WeChat app's answer) and TapTap login. */
public class ThirdPartyLoginTest extends SdkTestBase {

    /** The WeChat app's answer to the auth request, as it hands it to the entry activity. */
    private static void wechatAnswers(int errCode, String code) {
        // Builds a fresh entry activity each time and hands it the response directly; in the
        // WeChat OpenSDK, errCode 0 is ERR_OK and -2 is ERR_USER_CANCEL.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Robolectric.buildActivity(HySdkWXEntryActivity.class).setup().get().onResp(resp);
    }

    private static boolean shown(Activity screen, String id) {
        // A view counts as shown only when VISIBLE; INVISIBLE and GONE both give false.
        return screen.findViewById(AppConfig.resourceId(screen, id, "id")).getVisibility() == View.VISIBLE;
    }

    @Test
    public void wechatLoginFromEachLoginScreen() throws Exception {
        initSdk();
        // Without WeChat info the WeChat button is hidden. Once the info is set, isInitSuccess is
        // cleared and initInterface is run again, after which every listed screen must show the
        // button.
        assertTrue(!shown(Robolectric.buildActivity(LoginActivity.class).setup().get(), "wechat_login_btn"));
        HYSdkManager.setWechatInfo("wx_app_id");
        AppConfig.isInitSuccess = false;
        HYSdkManager.initInterface(game);
        Class<?>[] screens = {LoginActivity.class, HySdkNormalRegActivity.class, HySdkPhoneLoginActivity.class};
        for (Class<?> type : screens) {
            Activity screen = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get();
            assertTrue(shown(screen, "wechat_login_btn"));
            // Toasts are reset so that the awaited toast comes from this click. An empty code must
            // end in the invalid-auth toast, and the test waits for the request threads to end
            // before clearing the log for the successful try.
            ShadowToast.reset();
            click(screen, "wechat_login_btn");
            wechatAnswers(0, "");
            awaitToast("授权信息无效");
            awaitRequestsEnd();
            ShadowLog.clear();
            click(screen, "wechat_login_btn");
            // Each screen sends its own code, and the login counts as done once loginCallback is
            // logged and the screen is finishing. The script's uid, prefixed with "player", names
            // the server account whose uid must equal AppConfig.uid. Login type 3 and the
            // third-party info saved under 3 belong to WeChat here, and the user centre labels the
            // account 微信 (WeChat).
            wechatAnswers(0, "code-" + type.getSimpleName());
            await("wechat login", () -> loginScript() != null && screen.isFinishing());
            assertEquals(server.account("player" + loginOfScript().getString("uid")).uid, AppConfig.uid);
            assertEquals(3, HySdkLocalCache.getLastLoginType());
            assertEquals(AppConfig.uid, HySdkLocalCache.getLastThirdLoginInfo(3).get("account"));
            assertEquals("微信", text(Robolectric.buildActivity(HyUserCenterActivity.class).setup().get(), "accountLabel"));
        }
        // Auto-login is turned off before the cancel case. After the -2 answer gives its failure
        // toast, a late success call with a code must not produce any loginCallback.
        HySdkLocalCache.setIsAutoLogin(0);
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLog.clear();
        click(screen, "wechat_login_btn");
        wechatAnswers(-2, null);
        awaitToast("微信登录失败=-2");
        WechatSdkManager.handleWXLoginSuccess("late-code");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(loginScript());
    }

    @Test
    public void tapTapLoginThroughTheChooser() throws Exception {
        // With these set before init, login must open the chooser with the phone-login and
        // registration buttons hidden.
        HYSdkManager.setTapTapCfg("tap_client", "tap_token");
        HYSdkManager.setIsHideHYAccount(true);
        initSdk();
        assertEquals("tap_client", TapTapSdk.getClientId());
        HYSdkManager.login(game);
        HySdkSelectTapTapActivity chooser = started(HySdkSelectTapTapActivity.class);
        assertTrue(!shown(chooser, "btn_phone_login") && !shown(chooser, "btn_hysdk_regist"));
        click(chooser, "login_taptap_btn");
        // The first click raises an AlertDialog, whose positive button is pressed. TapTapSdk is
        // then initialised with an empty client id, and the next click must end in the
        // invalid-auth toast. After TapTapSdkManager.initTaptapSdk, the third click must log in.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TapTapSdk.init(game, new TapTapSdkOptions("", "", 0));
        click(chooser, "login_taptap_btn");
        awaitToast("授权信息无效");
        awaitRequestsEnd();
        TapTapSdkManager.initTaptapSdk();
        click(chooser, "login_taptap_btn");
        await("taptap login", () -> loginScript() != null && chooser.isFinishing());
        // Login type 5 belongs to TapTap here. Logout must then clear the current TapTap account
        // and call logoutCallback.
        assertEquals(5, HySdkLocalCache.getLastLoginType());
        assertEquals(AppConfig.uid, loginOfScript().getString("uid"));
        assertEquals("TapTap", text(Robolectric.buildActivity(HySdkAccountManageActivity.class).setup().get(), "accountLabel"));

        HYSdkManager.logout();
        assertNull(TapTapLogin.getCurrentTapAccount());
        assertTrue(scripts().contains("logoutCallback(\"\");"));
    }

    @Test
    public void tapTapUpdateCheckAfterLogin() {
        HYSdkManager.setTapTapCfg("tap_client", "tap_token");
        initSdk();
        HySdkLocalCache.saveIsAgreeUserProto(1);
        // The server's tapTapUpdate value picks what follows login. With 2, the update dialog
        // shows with its cancel button. With 1, the same dialog object shows with cancel GONE, and
        // confirming it logs out. With 0, no dialog shows.
        server.tapTapUpdate = 2;
        click(Robolectric.buildActivity(HySdkSelectTapTapActivity.class).setup().get(), "login_taptap_btn");
        await("update dialog", () -> ShadowDialog.getLatestDialog() instanceof HySdkCustomDialog);
        HySdkCustomDialog dialog = (HySdkCustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(AppConfig.resourceId(game, "cancel_btn", "id")).getVisibility() == View.VISIBLE);
        click(dialog, "cancel_btn");
        assertTrue(!dialog.isShowing());

        server.tapTapUpdate = 1;
        ShadowLog.clear();
        click(Robolectric.buildActivity(HySdkSelectTapTapActivity.class).setup().get(), "login_taptap_btn");
        await("forced update dialog", () -> dialog.isShowing());
        assertTrue(dialog.findViewById(AppConfig.resourceId(game, "cancel_btn", "id")).getVisibility() == View.GONE);
        click(dialog, "cfm_btn");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scripts().contains("logoutCallback(\"\");"));

        server.tapTapUpdate = 0;
        ShadowDialog.reset();
        click(Robolectric.buildActivity(HySdkSelectTapTapActivity.class).setup().get(), "login_taptap_btn");
        // The count of 2 loginCallback entries covers the login from the forced-update round,
        // after which the log was last cleared, plus this one. The dialog log was reset
        // beforehand, so no dialog may have appeared since.
        await("login", () -> AppConfig.isLogin && scripts().stream().filter(s -> s.startsWith("loginCallback")).count() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
