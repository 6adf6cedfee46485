/*
 * Runs phone-number flows through the SDK's screens against the stub server: requesting an SMS
 * code, logging in by code, logging in again from the saved phone session, binding a phone to an
 * account, and resetting or changing a password. requestCode reads the code the server issued for
 * a number, and phoneLogin builds a full code login on it. Later steps then rely on the server
 * account named m plus the phone number and on the phone entry HySdkLocalCache keeps. Each step is
 * checked through toasts, screen text, AppConfig and the server's account fields.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.SdkCommlWebView;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.user.HySdkAccountManageActivity;
import com.welterex.game.sdk.user.HySdkBindPhoneActivity;
import com.welterex.game.sdk.user.HySdkForgetPswActivity;
import com.welterex.game.sdk.user.HySdkLastPhoneLoginActivity;
import com.welterex.game.sdk.user.HySdkPhoneLoginActivity;
import com.welterex.game.sdk.user.HySdkResetPswActivity;
import com.welterex.game.sdk.user.HySdkShowBindPhoneActivity;
import com.welterex.game.sdk.user.HyUserCenterActivity;
import com.welterex.game.sdk.user.LoginActivity;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.stub.SdkServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Phone-code login, last-phone login, bind phone, forgotten and changed passwords. */
public class PhoneTest extends SdkTestBase {

    /** Asks the server for a code on the screen and reads it as the phone's owner would. */
    private String requestCode(android.app.Activity screen, String phone) {
        type(screen, "edit_phone_num", phone);
        click(screen, "btn_req_captcha_code");
        // Waits first for the server to hold a code, then for the sent toast, so the screen has
        // handled the reply before the code is typed.
        await("sms to " + phone, () -> server.smsCode(phone) != null);
        awaitToast("验证码已发送");
        return server.smsCode(phone);
    }

    private static String wrong(String code) {
        // Swaps the first digit between 1 and 2 so the result always differs: 482913 gives 182913
        // and 123456 gives 223456; an empty code would throw.
        return (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
    }

    private HySdkPhoneLoginActivity phoneLogin(String phone) {
        // Agreement is stored beforehand, so the login click below isn't stopped by the agreement
        // dialog the first test runs into.
        HySdkLocalCache.saveIsAgreeUserProto(1);
        HYSdkManager.showPhoneLoginActivity(game);
        HySdkPhoneLoginActivity screen = started(HySdkPhoneLoginActivity.class);
        String code = requestCode(screen, phone);
        type(screen, "edit_captcha_code", code);
        click(screen, "btn_phone_login");
        await("phone login", () -> screen.isFinishing());
        return screen;
    }

    @Test
    public void phoneCodeLogsInAndSavesThePhoneAccount() throws Exception {
        initSdk();
        HYSdkManager.showPhoneLoginActivity(game);
        HySdkPhoneLoginActivity screen = started(HySdkPhoneLoginActivity.class);
        // A seven-digit number is refused at once; the toast is read with no wait.
        type(screen, "edit_phone_num", "1380000");
        click(screen, "btn_req_captcha_code");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        String code = requestCode(screen, "13800000001");
        // While the countdown runs the button shows the seconds left and can't be clicked.
        Button codeButton = screen.findViewById(AppConfig.resourceId(screen, "btn_req_captcha_code", "id"));
        assertTrue(codeButton.getText().toString().endsWith(" 秒"));
        assertFalse(codeButton.isClickable());

        // An empty code is refused first; a wrong code before agreeing to the terms opens the
        // agreement dialog; after agreeing, the server's answer gives the wrong-code toast.
        click(screen, "btn_phone_login");
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(screen, "edit_captcha_code", wrong(code));
        click(screen, "btn_phone_login");
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        click(screen, "chk_is_agree_proto");
        click(screen, "btn_phone_login");
        awaitToast("验证码错误");
        type(screen, "edit_captcha_code", code);
        click(screen, "btn_phone_login");
        await("login", () -> loginScript() != null);

        // Type 2 is what this phone login saves; the server names the account m plus the number,
        // and the cache keeps that user name under the number.
        assertEquals(2, HySdkLocalCache.getLastLoginType());
        SdkServer.Account account = server.account("m13800000001");
        assertEquals(account.userName, HySdkLocalCache.getPhoneUserInfo("13800000001").get("userName"));
        assertEquals(account.uid, loginOfScript().getString("uid"));
        assertEquals(account.token, loginOfScript().getString("token"));

        // A second screen asks for a code, then goes through pause, stop, restart and resume;
        // afterwards the button is back to Get code and clickable, so the countdown does not
        // outlive the restart.
        ActivityController<HySdkPhoneLoginActivity> left = Robolectric.buildActivity(HySdkPhoneLoginActivity.class).setup();
        requestCode(left.get(), "13800000009");
        left.pause().stop().restart().start().resume();
        assertEquals("获取验证码", text(left.get(), "btn_req_captcha_code"));
        assertTrue(left.get().findViewById(AppConfig.resourceId(game, "btn_req_captcha_code", "id")).isClickable());
        awaitRequestsEnd();

        // With the server stopped the code request fails, and the button must return to its idle
        // text.
        server.stop();
        click(screen, "btn_req_captcha_code");
        await("code button reset", () -> "获取验证码".equals(text(screen, "btn_req_captcha_code")));
    }

    @Test
    public void lastPhoneLoginUsesTheSavedSession() throws Exception {
        initSdk();
        // The phone login leaves a saved session, so the next login opens the last-phone screen
        // with the middle four digits masked: 13900000002 shows as 139****0002.
        phoneLogin("13900000002");
        HYSdkManager.logout();
        org.robolectric.shadows.ShadowLog.clear();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        HYSdkManager.login(game);
        HySdkLastPhoneLoginActivity last = started(HySdkLastPhoneLoginActivity.class);
        assertEquals("139****0002", text(last, "phoneLabel"));
        click(last, "btn_login");
        await("login", () -> loginScript() != null);
        assertEquals(server.account("m13900000002").uid, loginOfScript().getString("uid"));
        assertEquals("139****0002", text(Robolectric.buildActivity(HySdkAccountManageActivity.class).setup().get(), "accountLabel"));

        // Changing the server's token makes the saved session stale: the toast says login expired
        // and the phone login screen opens with the number filled in.
        server.account("m13900000002").token = "signed-in-elsewhere";
        last = Robolectric.buildActivity(HySdkLastPhoneLoginActivity.class).setup().get();
        click(last, "btn_login");
        awaitToast("登录已失效，请重新登录");
        assertEquals("13900000002", text(started(HySdkPhoneLoginActivity.class), "edit_phone_num"));
        // The other-phone button also leads to the phone login screen.
        click(Robolectric.buildActivity(HySdkLastPhoneLoginActivity.class).setup().get(), "btn_other_phone");
        started(HySdkPhoneLoginActivity.class);
    }

    @Test
    public void bindPhoneThenResetThePasswordByIt() {
        initSdk();
        String account = loginNewAccount();
        HYSdkManager.showUserCenter();
        // The user center opens through the main looper, hence the idle before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        click(started(HyUserCenterActivity.class), "bingPhoneBtn");
        HySdkBindPhoneActivity bind = started(HySdkBindPhoneActivity.class);
        String code = requestCode(bind, "13700000003");
        type(bind, "edit_captcha_code", code);
        click(bind, "btn_confirm");
        awaitToast("绑定成功");
        assertTrue(AppConfig.isBindPhone);
        assertEquals("13700000003", AppConfig.bindPhoneNum);
        // Once bound, the same button opens the screen that shows the bound number masked.
        click(Robolectric.buildActivity(HyUserCenterActivity.class).setup().get(), "bingPhoneBtn");
        assertEquals("137****0003", text(started(HySdkShowBindPhoneActivity.class), "phoneLabel"));

        String oldPassword = server.account(account).password;
        HYSdkManager.logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, "find_pwd");
        HySdkForgetPswActivity forget = started(HySdkForgetPswActivity.class);
        // A zero lifetime makes the code expire at once, giving the expired toast; with 60000 the
        // next code is accepted and the password is reset.
        server.smsLifetimeMillis = 0;
        type(forget, "edit_new_pwd", "new_pass1");
        type(forget, "edit_captcha_code", requestCode(forget, "13700000003"));
        click(forget, "btn_confirm");
        awaitToast("验证码已过期，请重新获取");
        server.smsLifetimeMillis = 60000;
        type(forget, "edit_captcha_code", requestCode(forget, "13700000003"));
        click(forget, "btn_confirm");
        awaitToast("密码重置成功");
        // After the reset the login screen is filled with the new password; typing the old one
        // gets the wrong-password toast.
        login = started(LoginActivity.class);
        assertEquals("new_pass1", text(login, "edit_pwd"));
        click(login, "chk_is_agree_proto");
        type(login, "edit_pwd", oldPassword);
        click(login, "login");
        awaitToast("密码错误");
        type(login, "edit_pwd", "new_pass1");
        click(login, "login");
        await("login", () -> AppConfig.isLogin);

        HYSdkManager.logout();
        phoneLogin("13700000003");
        // The change screen built after a phone login updates the pwd saved under the number in
        // the cache.
        HySdkResetPswActivity change = Robolectric.buildActivity(HySdkResetPswActivity.class).setup().get();
        type(change, "edit_old_psw", "new_pass1");
        type(change, "edit_new_pwd", "new_pass2");
        click(change, "cfm_change_btn");
        await("password changed", () -> change.isFinishing());
        assertEquals("new_pass2", HySdkLocalCache.getPhoneUserInfo("13700000003").get("pwd"));
    }

    @Test
    public void accountManagementChangesThePasswordAndOpensCancellation() {
        initSdk();
        String account = loginNewAccount();
        HySdkAccountManageActivity manage = Robolectric.buildActivity(HySdkAccountManageActivity.class).setup().get();
        assertEquals(account, text(manage, "accountLabel"));
        click(manage, "changePswBtn");
        HySdkResetPswActivity change = started(HySdkResetPswActivity.class);
        assertEquals(account, text(change, "edit_user"));
        type(change, "edit_old_psw", server.account(account).password);
        // abc has three characters, under the six the rule needs, so the toast comes at once.
        type(change, "edit_new_pwd", "abc");
        click(change, "cfm_change_btn");
        assertEquals("密码须为6-20位字母、数字或下划线", ShadowToast.getTextOfLatestToast());
        type(change, "edit_new_pwd", "changed_1");
        click(change, "cfm_change_btn");
        awaitToast("密码修改成功");
        awaitRequestsEnd();
        assertTrue(change.isFinishing());
        // Success updates the server password, leaves AppConfig holding the same token as the
        // server, and stores the new password in the cached entry under the uid.
        assertEquals("changed_1", server.account(account).password);
        assertEquals(server.account(account).token, AppConfig.token);
        assertEquals("changed_1", HySdkLocalCache.getUserInfo(AppConfig.uid).get("pwd"));

        // Cancellation opens the shared web view with a URL ending in the uid and the game id
        // 1001.
        click(manage, "cancelAccount");
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SdkCommlWebView.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("webUrl").endsWith("?uid=" + AppConfig.uid + "&game_id=1001"));
    }
}
