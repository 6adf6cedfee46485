/*
 * Base of the SDK tests. Before each test it resets the SDK's static state, starts a fresh test
 * server and the game activity through Robolectric, and points the SDK's web configuration at that
 * server; after each test it stops the server. Its helpers step through the SDK the way a player
 * would: initSdk answers the permission request, register and loginNewAccount go through the
 * registration and auto-login screens, and started, click, text and type reach views by resource
 * name. await polls while idling the main looper, because the SDK's requests run on their own
 * threads, as awaitRequestsEnd shows. scripts reads the game-script calls from the CocosJS log
 * tag.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cocos.game.AppActivity;
import com.cocos.game.sdk.SdkManager;
import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.common.HySdkCustomDialog;
import com.welterex.game.sdk.floatingview.FloatingMagnetView;
import com.welterex.game.sdk.floatingview.FloatingView;
import com.welterex.game.sdk.user.HySdkAutoLoginView;
import com.welterex.game.sdk.user.HySdkNormalRegActivity;
import com.welterex.game.sdk.user.TapTapSdkManager;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.web.WebCfg;
import com.welterex.stub.SdkServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Starts the app (AppActivity) against the server stand-in, as a player's device would. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Created fresh for each test in startApp; its url() is handed to WebCfg so that the SDK's
     * requests go to it.
     */
    protected SdkServer server;
    protected AppActivity game;
    protected ActivityController<AppActivity> gameController;
    protected final List<Object> logins = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        // Static SDK state outlives a test within the same JVM. Every public static non-final
        // field of AppConfig is therefore reset before the app starts: booleans to false, ints to
        // 0, longs to 0L, Strings to "", and any other type to null.
        for (Field f : AppConfig.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                Class<?> t = f.getType();
                f.set(null, t == boolean.class ? false : t == int.class ? 0 : t == long.class ? 0L : t == String.class ? "" : null);
            }
        }
        // A heartbeat timer left over from an earlier test is cancelled, so that it cannot fire
        // against this test's state.
        if (HYSdkManager.heartbeatTimer != null) {
            HYSdkManager.heartbeatTimer.cancel();
            HYSdkManager.heartbeatTimer = null;
        }
        // The ball, the TapTap config, the TapTap exit dialog and the WeChat info are also static
        // and are cleared here; the dialog is held in a private static field, so it is reached by
        // reflection.
        FloatingView.get().remove();
        HYSdkManager.setTapTapCfg(null, null);
        Field updateDialog = TapTapSdkManager.class.getDeclaredField("exitdialog");
        updateDialog.setAccessible(true);
        updateDialog.set(null, null);
        HYSdkManager.setWechatInfo(null);
        server = new SdkServer();
        // setup() takes the game activity through create, start and resume, so gameController can
        // later pause, stop and restart it.
        gameController = Robolectric.buildActivity(AppActivity.class).setup();
        game = gameController.get();
        WebCfg.initWebConfiguration(server.url(), server.url());
        // The log is cleared last, so scripts() later holds only what the test body triggers, not
        // what the app's startup logged.
        ShadowLog.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main thread until the condition holds, for up to 10 s. */
    protected static void await(String what, BooleanSupplier condition) {
        // Polls every 20 ms, and each pass idles the main looper before checking the condition.
        // The wait fails after 10 000 ms, and an interrupt is turned into a test failure.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The scripts ask for the phone permission, the player grants it, and init answers. */
    protected void initSdk() {
        // The script-bridge call must request READ_PHONE_STATE first. The test grants that
        // permission and clears the screens started so far, so that started() sees only later
        // ones. It then delivers the grant (result 0, PERMISSION_GRANTED) with request code 1 and
        // waits for AppConfig.initResult.
        SdkManager.reqAndroidPermissionByJs();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        game.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        await("init", () -> AppConfig.initResult);
    }

    /** Registers through the registration screen, saving the screenshot or not; returns the account. */
    protected static String register(boolean saveScreenshot) {
        HYSdkManager.showRegView();
        HySdkNormalRegActivity reg = started(HySdkNormalRegActivity.class);
        // The account name is read from edit_user as the registration screen prefilled it, since
        // nothing is typed. The dialog log is reset so that the awaited dialog can only be the one
        // this registration raises.
        String account = text(reg, "edit_user");
        ShadowDialog.reset();
        click(reg, "btn_regist");
        await("save dialog", () -> ShadowDialog.getLatestDialog() instanceof HySdkCustomDialog);
        // cfm_btn saves the screenshot and cancel_btn skips it. Either way the test then only
        // peeks at the next started screen, leaving its intent for the caller's started().
        click(ShadowDialog.getLatestDialog(), saveScreenshot ? "cfm_btn" : "cancel_btn");
        await("auto login screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return account;
    }

    /** A new account registered and logged in through the app's screens; returns its name. */
    protected String loginNewAccount() {
        // With the agreement saved as accepted, the screen started after registration must be the
        // auto-login view. The looper then advances 1.5 s of clock time, because idle() alone runs
        // only the tasks already due.
        HySdkLocalCache.saveIsAgreeUserProto(1);
        String account = register(false);
        started(HySdkAutoLoginView.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await("login", () -> AppConfig.isLogin);
        return account;
    }

    /** The floating ball on the game's screen, null when none is shown. */
    protected FloatingMagnetView ball() {
        // Searches only the direct children of the activity's content view and returns the first
        // FloatingMagnetView it finds.
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatingMagnetView) {
                return (FloatingMagnetView) content.getChildAt(i);
            }
        }
        return null;
    }

    /** The next screen the app starts, created and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T started(Class<T> screen) {
        // Waits for a start intent, then consumes it with getNextStartedActivity, so each call
        // takes one screen in the order the app started them. The intent's class must match, and
        // the activity is built from that intent so that its extras reach the screen.
        await(screen.getSimpleName() + " started",
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The scripts that the game was asked to run, as the engine stand-in logged them. */
    protected static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        // ShadowLog keeps the entries in logging order, so the list follows the order in which the
        // scripts were called.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CocosJS")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /**
     * Returns the first logged loginCallback call, or null when none was logged since the log was
     * last cleared.
     */
    protected static String loginScript() {
        for (String s : scripts()) {
            if (s.startsWith("loginCallback(")) {
                return s;
            }
        }
        return null;
    }

    /** The game's login as its script got it (loginCallback's argument). */
    protected static JSONObject loginOfScript() throws Exception {
        String script = loginScript();
        // The 14 characters of "loginCallback(" and the trailing ");" are cut off, leaving the
        // call's argument literal. Wrapping that literal in [ ] lets JSONArray unescape it, and
        // the resulting string is parsed as the login object.
        return new JSONObject(new JSONArray("[" + script.substring(14, script.length() - 2) + "]").getString(0));
    }

    /**
     * Views are looked up by their resource name via AppConfig.resourceId with type "id", so tests
     * name views as the layouts do.
     */
    protected static void click(Activity screen, String id) {
        screen.findViewById(AppConfig.resourceId(screen, id, "id")).performClick();
    }

    /**
     * The same lookup for a dialog, resolving the name against the dialog's own context.
     */
    protected static void click(Dialog dialog, String id) {
        dialog.findViewById(AppConfig.resourceId(dialog.getContext(), id, "id")).performClick();
    }

    protected static String text(Activity screen, String id) {
        return ((TextView) screen.findViewById(AppConfig.resourceId(screen, id, "id"))).getText().toString();
    }

    protected static void type(Activity screen, String id, String text) {
        ((EditText) screen.findViewById(AppConfig.resourceId(screen, id, "id"))).setText(text);
    }

    protected static void awaitToast(String text) {
        // ShadowToast.showedToast matches any toast shown since the last ShadowToast reset, not
        // only the latest one.
        await("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** Waits until no request thread of the SDK is left running. */
    protected static void awaitRequestsEnd() {
        // Checks thread names across the whole JVM, so the wait ends only once every thread named
        // hysdk-web has ended.
        await("requests end", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("hysdk-web")));
    }
}
