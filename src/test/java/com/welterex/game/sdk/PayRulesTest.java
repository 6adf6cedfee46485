/*
 * Runs payment, real-name verification, minor limits, heartbeat and reporting through HYSdkManager
 * against the stub server, whose flags are set at a test's start to choose which rule the SDK
 * meets. When the server enables the real-name window, login opens the real-name screen, so most
 * tests log in first and then act on that screen or on pay calls. Outcomes are read from toasts,
 * started activities, AppConfig fields and the server's report list.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.HySdkCustomDialog;
import com.welterex.game.sdk.common.SdkHeartbetaData;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.pay.HYSdkPayActivity;
import com.welterex.game.sdk.pay.HYSdkPayInfo;
import com.welterex.game.sdk.user.HySdkRealNameActivity;
import com.welterex.game.sdk.user.LoginActivity;
import com.welterex.game.sdk.web.WebCfg;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Payment, real-name verification, the play-time rules, reports and device ids. */
public class PayRulesTest extends SdkTestBase {

    /**
     * Only the order id and amount vary; all other arguments are fixed.
     */
    private void pay(String order, String amount) {
        HYSdkManager.payment(game, order, amount, "p1", "钻石", "10", "sign", "https://notify.example", "extra", "7");
    }

    /** Verifies the player on the real-name screen that login opened. */
    private void certify(String idCard) {
        HySdkRealNameActivity screen = started(HySdkRealNameActivity.class);
        type(screen, "edit_name", "张三");
        type(screen, "edit_id_card", idCard);
        click(screen, "btn_submit");
        // The screen finishing is the sign of success; a rejected ID would leave it open and the
        // wait would time out.
        await("certified", () -> screen.isFinishing());
    }

    @Test
    public void paymentNeedsRealNameThenOpensThePayPage() {
        // authWinOpen 1 makes login open the real-name screen, which the started call after login
        // takes.
        server.authWinOpen = 1;
        initSdk();
        loginNewAccount();
        started(HySdkRealNameActivity.class);
        // Paying while uncertified opens the real-name screen again instead of the pay page.
        pay("order-1", "6");
        HySdkRealNameActivity screen = started(HySdkRealNameActivity.class);
        type(screen, "edit_name", "张三");
        // Submitting with no ID number is refused at once; the toast is read with no wait.
        click(screen, "btn_submit");
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        // A lowercase x as the check digit is accepted.
        type(screen, "edit_id_card", "11010119900101123x");
        click(screen, "btn_submit");
        awaitToast("实名认证成功");
        assertEquals(1, AppConfig.isCertified);
        assertTrue(AppConfig.userAge >= 36);

        // Cleared so the wait below sees only the pay page this order starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        pay("order-2", "6");
        await("pay page", () -> shadowOf(game).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(game).getNextStartedActivityForResult();
        Intent payIntent = forResult.intent;
        assertEquals(HYSdkManager.PAY_RESULT_CODE, forResult.requestCode);
        assertEquals("/pay/h5", WebCfg.ACTION_PAY);
        assertEquals("order-2", ((HYSdkPayInfo) payIntent.getParcelableExtra("sj_pay_info")).getCpOrderId());
        // Builds the pay page from the same intent to check its WebView loads the server's /pay/h5
        // address with the order id as cp_order_id.
        HYSdkPayActivity page = Robolectric.buildActivity(HYSdkPayActivity.class, payIntent).setup().get();
        String url = shadowOf((WebView) page.findViewById(AppConfig.resourceId(page, "webview", "id"))).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "/pay/h5?") && url.contains("cp_order_id=order-2"));

        // iapVer 1 turns payment into a configuration-error toast instead of a page.
        server.iapVer = 1;
        pay("order-3", "6");
        awaitToast("安卓支付配置错误，请联系客服");
        awaitRequestsEnd();
    }

    @Test
    public void minorsGetTipsLimitsAndTheHeartbeatRule() {
        server.authWinOpen = 1;
        server.minorsMayPlay = true;
        initSdk();
        loginNewAccount();
        // The birth year is this year minus 12 with a January 1 birthday, so the age is exactly 12
        // whenever the test runs.
        certify("110101" + (java.time.LocalDate.now().getYear() - 12) + "01011234");
        assertEquals(12, AppConfig.userAge);
        // 60 is above the 50 per payment that the toast names as the cap for users under 16.
        pay("order-4", "60");
        awaitToast("未满16周岁的用户单次充值不得超过50元");
        awaitRequestsEnd();

        ShadowDialog.reset();
        HYSdkManager.logout();
        // With minors barred, login shows the minor tips dialog, which the confirm button closes.
        server.minorsMayPlay = false;
        HYSdkManager.login(game);
        LoginActivity login = started(LoginActivity.class);
        click(login, "chk_is_agree_proto");
        click(login, "login");
        await("tips", () -> ShadowDialog.getLatestDialog() instanceof HySdkCustomDialog);
        assertEquals("您是未成年用户，游戏时间和充值金额受到限制",
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(
                        AppConfig.resourceId(game, "dialog_text", "id"))).getText().toString());
        click(ShadowDialog.getLatestDialog(), "cfm_btn");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The first check, with play allowed and the heartbeat flagged on, reports heartbeat
        // followed by the uid.
        server.minorsMayPlay = true;
        AppConfig.isStartHeartbeta = true;
        SdkHeartbetaData.sendHeartbeatCheckRes();
        await("heartbeat", () -> server.reports.contains("heartbeat " + AppConfig.uid));
        // Of the checks after the clear, made with the heartbeat first stopped and then restarted,
        // only one report reaches the server; with play barred the toast says today's time is used
        // up and the player is logged out, with logoutCallback sent to the scripts.
        HYSdkManager.stopHeartbeat();
        server.reports.clear();
        SdkHeartbetaData.sendHeartbeatCheckRes();
        HYSdkManager.startHeartbeat();
        server.minorsMayPlay = false;
        SdkHeartbetaData.sendHeartbeatCheckRes();
        awaitToast("您今日的游戏时间已用完");
        assertEquals(1, server.reports.size());
        assertFalse(AppConfig.isLogin);
        assertTrue(scripts().contains("logoutCallback(\"\");"));
    }

    @Test
    public void uncertifiedPlayersAreForcedToRealName() {
        server.authWinOpen = 1;
        // mustCertify makes the real-name screen forced once the player logs in.
        server.mustCertify = true;
        server.heartIntervals = 30;
        initSdk();
        // Before login, showRealName starts no activity.
        HYSdkManager.showRealName(false, "");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        loginNewAccount();
        HySdkRealNameActivity screen = started(HySdkRealNameActivity.class);
        // A forced screen carries isForce, hides its close button and ignores back.
        assertTrue(screen.getIntent().getBooleanExtra("isForce", false));
        assertEquals("根据国家规定，请先完成实名认证", text(screen, "tv_msg"));
        // The heartbeat stays off until verification completes, then starts with a timer, as the
        // last assert checks.
        assertFalse(AppConfig.isStartHeartbeta);
        assertEquals(View.GONE, screen.findViewById(AppConfig.resourceId(screen, "closeBtn", "id")).getVisibility());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        type(screen, "edit_name", "李四");
        // The birth-date digits give month 13, so the number is refused as invalid.
        type(screen, "edit_id_card", "110101199013011234");
        click(screen, "btn_submit");
        awaitToast("身份证号无效");
        // This year minus 9 with a January 1 birthday gives age 9.
        type(screen, "edit_id_card", "110101" + (java.time.LocalDate.now().getYear() - 9) + "01011234");
        click(screen, "btn_submit");
        await("certified", () -> screen.isFinishing());
        assertEquals(9, AppConfig.userAge);
        assertTrue(AppConfig.isStartHeartbeta && HYSdkManager.heartbeatTimer != null);
    }

    @Test
    public void reportsAndDeviceIds() throws Exception {
        // ANDROID_ID is set before init so getAndroidId and the init report can be compared with
        // it.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        initSdk();
        HYSdkManager.logAction(game, "level_up", new JSONObject().put("level", 5));
        await("action report", () -> server.reports.contains("level_up {\"level\":5}"));
        // The SDK's own device id is 15 digits, beginning with 35.
        assertTrue(HYSdkManager.getHyDeviceId().matches("35\\d{13}"));
        assertEquals("9774d56d682e549c", HYSdkManager.getAndroidId());
        String oaid = HYSdkManager.getOaid();
        assertFalse(oaid.isEmpty());
        // The init report joins the three ids with single spaces after SDK_INIT.
        await("init report with ids", () -> server.reports.contains("SDK_INIT " + HYSdkManager.getHyDeviceId() + " "
                + HYSdkManager.getAndroidId() + " " + oaid));
        // The same call returns an empty string once SDK_INT reads 28.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        assertEquals("", HYSdkManager.getOaid());
    }
}
