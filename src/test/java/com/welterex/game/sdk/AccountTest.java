/*
 * Drives the account flows end to end through HYSdkManager and the SDK activities, against the
 * server and helpers inherited from SdkTestBase. The tests check these behaviours: a login asked
 * for before init runs once init answers; login picks its screen from the saved login type and the
 * auto-login flag; registration checks input and the user agreement, then saves and logs in the
 * account. They also check that auto login and account login deliver the login to the game script,
 * that the login screen works with the saved account list, and that exit reports the player's
 * choice to the game's callback.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;

import com.cocos.game.sdk.SdkManager;
import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.HySdkCustomDialog;
import com.welterex.game.sdk.common.ZalleRenSdkCallback;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.user.HySdkAutoLoginView;
import com.welterex.game.sdk.user.HySdkLastPhoneLoginActivity;
import com.welterex.game.sdk.user.HySdkNormalRegActivity;
import com.welterex.game.sdk.user.LoginActivity;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.utils.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account login, registration, auto login and exit, as a new player tries them. */
public class AccountTest extends SdkTestBase {

    /** Images saved to the gallery's Pictures/HYAPP. */
    private static long screenshots() {
        // Counts inserts into the external images table whose relative path is Pictures/HYAPP, one
        // per saved image.
        return shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().stream()
                .filter(i -> i.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        && "Pictures/HYAPP".equals(i.getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH)))
                .count();
    }

    @Test
    public void loginRoutesToTheScreenOfTheLastLogin() {
        // Before init, login only sets needLogin and starts nothing; the init answer then runs the
        // deferred login, which with no saved login type opens the registration screen.
        HYSdkManager.login(game);
        assertTrue(AppConfig.needLogin);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        initSdk();
        await("deferred login", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        started(HySdkNormalRegActivity.class);

        // Type 2 opens the last-phone-login screen; with auto login set to 1 the same type opens
        // the auto login view instead; type 1 with auto login 0 opens the account login screen.
        HySdkLocalCache.saveLastLoginType(2);
        HYSdkManager.login(game);
        started(HySdkLastPhoneLoginActivity.class);
        HySdkLocalCache.setIsAutoLogin(1);
        HYSdkManager.login(game);
        started(HySdkAutoLoginView.class);
        HySdkLocalCache.setIsAutoLogin(0);
        HySdkLocalCache.saveLastLoginType(1);
        HYSdkManager.login(game);
        started(LoginActivity.class);

        // While logged in, a login right after the last one only shows a toast. Moving
        // lastLoginTime back by 5001 ms gets past that check, and the force-update flag then stops
        // the login with a toast and no screen.
        AppConfig.isLogin = true;
        AppConfig.lastLoginTime = System.currentTimeMillis();
        HYSdkManager.login(game);
        assertEquals("当前已登录，如需登录其他账号，请先执行登出操作", ShadowToast.getTextOfLatestToast());
        AppConfig.lastLoginTime -= 5001;
        AppConfig.isForceUpdate = true;
        // Emptying the started-activity queue first lets the null check show that this login
        // started nothing.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        HYSdkManager.login(game);
        assertEquals("您的应用版本过低，请升级", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void registrationMakesAnAccountAndLogsItIn() {
        initSdk();
        HYSdkManager.showRegView();
        HySdkNormalRegActivity reg = started(HySdkNormalRegActivity.class);
        // The screen fills in a generated account of two capital letters and six digits and a
        // six-digit password; the refresh button replaces the account.
        String account = text(reg, "edit_user");
        assertTrue(account, account.matches("[A-Z]{2}\\d{6}"));
        assertTrue(text(reg, "edit_pwd").matches("\\d{6}"));
        click(reg, "iv_reflash_frg");
        assertNotEquals(account, text(reg, "edit_user"));

        // Registering without agreement asks for it; confirming stores the agreement as 1.
        click(reg, "btn_regist");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请认真阅读并同意用户协议", shadowOf(prompt).getMessage());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, HySdkLocalCache.getIsAgreeUserProto());

        // Bad input stops at the checks in Utils with their toasts, so player_one never reaches
        // the server.
        type(reg, "edit_user", "12abc");
        click(reg, "btn_regist");
        assertEquals("账号须为6-20位字母、数字或下划线，并以字母开头", ShadowToast.getTextOfLatestToast());
        type(reg, "edit_user", "player_one");
        type(reg, "edit_pwd", "12 34");
        click(reg, "btn_regist");
        assertEquals("密码须为6-20位字母、数字或下划线", ShadowToast.getTextOfLatestToast());
        assertNull(server.account("player_one"));
        reg.finish();

        // The first registration ends on the auto login view. It saves the account under its
        // server uid with loginAcctName set, sets login type 1, saves one image to the gallery and
        // sends an SDK_REG_SUC report.
        String saved = register(true);
        started(HySdkAutoLoginView.class);
        awaitRequestsEnd();
        assertNotNull(server.account(saved));
        assertEquals(saved, HySdkLocalCache.getUserInfo(server.account(saved).uid).get("loginAcctName"));
        assertEquals(1, HySdkLocalCache.getLastLoginType());
        assertEquals(1, screenshots());
        await("SDK_REG_SUC report", () -> server.reports.stream().anyMatch(r -> r.startsWith("SDK_REG_SUC")));

        String second = register(false);
        started(HySdkAutoLoginView.class);
        // The second registration is at the head of the list because its save took the highest
        // stamp; register(false) leaves the image count at 1.
        assertEquals(second, HySdkLocalCache.getUserInfo(HySdkLocalCache.getAccountList(true).get(0)).get("loginAcctName"));
        assertEquals(1, screenshots());

        // A new screen registering an existing name gets the server's refusal as a toast.
        reg = Robolectric.buildActivity(HySdkNormalRegActivity.class).setup().get();
        type(reg, "edit_user", saved);
        click(reg, "btn_regist");
        awaitToast("该账号已被注册");
        awaitRequestsEnd();
    }

    @Test
    public void autoLoginLogsTheLastAccountInForTheGame() throws Exception {
        initSdk();
        server.heartIntervals = 30;
        HySdkLocalCache.saveIsAgreeUserProto(1);
        String account = register(false);
        HySdkAutoLoginView auto = started(HySdkAutoLoginView.class);
        assertEquals(account, text(auto, "accountLabel"));
        // Advancing the main looper by 1500 ms runs the auto login view's pending work. The login
        // then reaches the game script with the server's uid, user name and token, and the view
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await("login", () -> loginScript() != null);
        JSONObject login = loginOfScript();
        assertEquals(server.account(account).uid, login.getString("uid"));
        assertEquals(account, login.getString("userName"));
        assertEquals(server.account(account).token, login.getString("token"));
        assertTrue(auto.isFinishing());
        assertTrue(AppConfig.isLogin && SdkManager.getIsSdkLogin());
        // After login the floating ball and heartbeat start, and HYSdkManager holds the heartbeat
        // timer.
        await("ball and heartbeat", () -> ball() != null && AppConfig.isStartHeartbeta);
        assertNotNull(HYSdkManager.heartbeatTimer);
    }

    @Test
    public void accountLoginUsesTheSavedAccounts() throws Exception {
        initSdk();
        HySdkLocalCache.saveIsAgreeUserProto(1);
        String first = register(false);
        String second = register(false);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        HYSdkManager.login(game);
        LoginActivity screen = started(LoginActivity.class);
        // The screen fills in the newest saved account and its saved password.
        assertEquals(second, text(screen, "edit_user"));
        assertEquals(server.account(second).password, text(screen, "edit_pwd"));

        // Each click of password_show switches between the visible-password and hidden-password
        // input types.
        click(screen, "password_show");
        EditText pwd = screen.findViewById(AppConfig.resourceId(screen, "edit_pwd", "id"));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        click(screen, "password_show");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
        // Each click of the agreement box writes 0 or 1 to the cache.
        click(screen, "chk_is_agree_proto");
        assertEquals(0, HySdkLocalCache.getIsAgreeUserProto());
        click(screen, "chk_is_agree_proto");
        assertEquals(1, HySdkLocalCache.getIsAgreeUserProto());

        // The dropdown lists both saved accounts, newest first, so item 1 is the first one
        // registered. Deleting item 0 and confirming removes the newest, which leaves only the
        // first.
        click(screen, "user_up");
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(AppConfig.resourceId(screen, "poplist", "id"));
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals(first, text(screen, "edit_user"));
        click(screen, "user_up");
        list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(AppConfig.resourceId(screen, "poplist", "id"));
        list.getAdapter().getView(0, null, list).findViewById(AppConfig.resourceId(screen, "delete_btn", "id")).performClick();
        click(ShadowDialog.getLatestDialog(), "cfm_btn");
        assertEquals(1, HySdkLocalCache.getAccountList(true).size());
        assertEquals(first, HySdkLocalCache.getUserInfo(HySdkLocalCache.getAccountList(true).get(0)).get("loginAcctName"));

        // A wrong password goes to the server, and its refusal shows as a toast and reaches the
        // script's loginFailCallback. A password with a space, or an empty one, is refused on the
        // device with a toast.
        type(screen, "edit_pwd", "wrong_password");
        click(screen, "login");
        awaitToast("密码错误");
        await("login failure script", () -> scripts().contains("loginFailCallback(\"密码错误\");"));
        awaitRequestsEnd();
        type(screen, "edit_pwd", "with space");
        click(screen, "login");
        assertEquals("账号或者密码包含空格，请检查", ShadowToast.getTextOfLatestToast());
        type(screen, "edit_pwd", "");
        click(screen, "login");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        // The right password logs the first account in and sets login type 1.
        type(screen, "edit_pwd", server.account(first).password);
        click(screen, "login");
        await("login", () -> loginScript() != null);
        assertEquals(server.account(first).uid, loginOfScript().getString("uid"));
        assertEquals(1, HySdkLocalCache.getLastLoginType());

        // With the server stopped, the request fails and the screen shows the network-failure
        // toast.
        server.stop();
        click(Robolectric.buildActivity(LoginActivity.class).setup().get(), "login");
        awaitToast("网络连接失败，请检查您的网络连接");
        awaitRequestsEnd();
    }

    @Test
    public void exitAsksAndTellsTheGame() {
        final List<String> said = new ArrayList<>();
        // The game's own exit callback ends the process; this one records what it would get.
        HYSdkManager.setGameSdkCallback("exit", new ZalleRenSdkCallback() {
            @Override
            public void onSuccess(Object result) {
                said.add("ok " + result);
            }

            @Override
            public void onFail(String msg) {
                said.add("fail " + msg);
            }
        });
        // Confirming reports success to the exit callback and leaves the dialog showing;
        // cancelling reports onFail with "fail" and closes it.
        HYSdkManager.exit(game);
        shadowOf(Looper.getMainLooper()).idle();
        HySdkCustomDialog dialog = (HySdkCustomDialog) ShadowDialog.getLatestDialog();
        click(dialog, "cfm_btn");
        assertEquals(Arrays.asList("ok success"), said);
        assertTrue(dialog.isShowing());
        click(dialog, "cancel_btn");
        assertEquals(Arrays.asList("ok success", "fail fail"), said);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void accountRules() {
        initSdk();
        // Names of 6 and 20 characters pass, while 5 or 21 characters, a leading digit or a space
        // fail. Passwords need at least 6 ASCII letters, digits or underscores. Mobiles need
        // exactly 11 digits, starting with 1 and then 3 to 9.
        assertTrue(Utils.verifyUserName("Ab1234") && Utils.verifyUserName("a_23456789012345678x"));
        assertFalse(Utils.verifyUserName("Ab123"));
        assertFalse(Utils.verifyUserName("a234567890123456789xy"));
        assertFalse(Utils.verifyUserName("1abcdef"));
        assertFalse(Utils.verifyUserName("ab cdef"));
        assertTrue(Utils.verifyPsw("123456"));
        assertFalse(Utils.verifyPsw("12345"));
        assertFalse(Utils.verifyPsw("密码123456"));
        assertTrue(Utils.isMobile("13912345678") && Utils.isMobile("19912345678"));
        assertFalse(Utils.isMobile("12912345678"));
        assertFalse(Utils.isMobile("1391234567"));
        assertFalse(Utils.isMobile("139123456789"));
    }
}
