/*
 * Drives the SDK's own screens inside a Robolectric-started game. It covers the floating ball
 * across the game's pause and resume, the user centre and its logout, the agreement links on the
 * login and registration screens, and the orientation, density and theme those screens take from
 * the game's settings. Each test starts from the base class's reset state and calls initSdk where
 * it needs the init answer. Screens are taken with started, which consumes start intents in order,
 * so each test must take the screens in the order the app opens them.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.webkit.WebView;

import com.cocos.game.sdk.SdkManager;
import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.SdkCommlWebView;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.floatingview.FloatingMagnetView;
import com.welterex.game.sdk.user.HySdkAccountManageActivity;
import com.welterex.game.sdk.user.HySdkNormalRegActivity;
import com.welterex.game.sdk.user.HySdkPhoneLoginActivity;
import com.welterex.game.sdk.user.HySdkSelectTapTapActivity;
import com.welterex.game.sdk.user.HyUserCenterActivity;
import com.welterex.game.sdk.user.LoginActivity;
import com.welterex.game.sdk.utils.HySdkLocalCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The floating ball, the user centre, logout, the agreement pages and the SDK screens' settings. */
public class ScreensTest extends SdkTestBase {

    @Test
    public void floatingBallFollowsTheGameAndOpensTheUserCentre() {
        initSdk();
        // The game is paused and stopped before login and brought back after it, so the test then
        // checks that the ball comes up once the game is in front again; await keeps idling the
        // main looper until it does.
        gameController.pause().stop();
        String account = loginNewAccount();
        gameController.restart().resume();
        await("ball", () -> ball() != null);
        FloatingMagnetView shown = ball();
        // Stopping the game must take the ball off the content view, and resuming must put back
        // the very same view object; assertEquals compares views by identity, since View does not
        // override equals.
        gameController.pause().stop();
        assertNull(ball());
        gameController.restart().resume();
        assertEquals(shown, ball());

        ball().performClick();
        HyUserCenterActivity centre = started(HyUserCenterActivity.class);
        assertEquals(account, text(centre, "accountLabel"));
        // Account management opens as a further screen while the centre stays open, which is why
        // the centre's close button can still be clicked afterwards.
        click(centre, "accountManage");
        started(HySdkAccountManageActivity.class);
        click(centre, "closeBtn");
        assertTrue(centre.isFinishing());

        // The main looper is idled so that any work these calls post runs before the check; after
        // setIsHideFloatingBall(true), showFloatingView must leave the ball hidden.
        HYSdkManager.hideFloatingView();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ball());
        HYSdkManager.setIsHideFloatingBall(true);
        HYSdkManager.showFloatingView();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ball());
    }

    @Test
    public void logoutFromTheUserCentre() {
        initSdk();
        // Before any login the user centre is refused with a toast.
        HYSdkManager.showUserCenter();
        assertEquals("请登录账号", ShadowToast.getTextOfLatestToast());
        loginNewAccount();
        // Waits for both the ball and the heartbeat flag, so that logout is tested only once the
        // whole login sequence has settled.
        await("login done", () -> ball() != null && AppConfig.isStartHeartbeta);
        HYSdkManager.showUserCenter();
        click(started(HyUserCenterActivity.class), "logoutBtn");
        // Logout must clear the login flag in both AppConfig and SdkManager, reset the saved
        // auto-login and agreement flags to 0, remove the ball, and call the game script's
        // logoutCallback with an empty string.
        assertFalse(AppConfig.isLogin || SdkManager.getIsSdkLogin());
        assertEquals(0, HySdkLocalCache.getIsAutoLogin());
        assertEquals(0, HySdkLocalCache.getIsAgreeUserProto());
        assertNull(ball());
        assertTrue(scripts().contains("logoutCallback(\"\");"));
        // After logout, login must open the login screen again.
        HYSdkManager.login(game);
        started(LoginActivity.class);
    }

    /**
     * Clicks the link with the given view id and checks that the started web screen shows the
     * title and loaded the given agreement page with a six-character rd_num query. It then closes
     * the web screen. The dots in the regex are escaped so that only that exact host matches.
     */
    private void assertPage(Activity screen, String link, String title, String page) {
        click(screen, link);
        SdkCommlWebView web = started(SdkCommlWebView.class);
        assertEquals(title, text(web, "title"));
        String url = shadowOf((WebView) web.findViewById(AppConfig.resourceId(web, "webview", "id"))).getLastLoadedUrl();
        assertTrue(url, url.matches("https://cdn\\.gamesdk\\.example/games/common/agreement/" + page + "\\?rd_num=\\w{6}"));
        click(web, "closeBtn");
        assertTrue(web.isFinishing());
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        initSdk();
        // All four screens are checked for the user and privacy agreement links; only the login
        // and normal registration screens are checked for the child privacy link.
        Class<?>[] screens = {LoginActivity.class, HySdkNormalRegActivity.class, HySdkPhoneLoginActivity.class,
                HySdkSelectTapTapActivity.class};
        for (Class<?> type : screens) {
            Activity screen = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get();
            assertPage(screen, "tv_user_proto", "用户协议", "hy_user_proto.html");
            assertPage(screen, "tv_privacy_proto", "隐私保密协议", "hy_privacy_agreement.html");
            if (type == LoginActivity.class || type == HySdkNormalRegActivity.class) {
                assertPage(screen, "tv_privacy_child", "儿童隐私保护协议", "hy_child_privacy_agreement.html");
            }
        }
    }

    /**
     * Resolves the theme's colorBackground attribute, so that two screens' themes can be compared
     * by their background colour value.
     */
    private static int background(Activity screen) {
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        return value.data;
    }

    @Test
    public void sdkScreensTakeTheGamesSettings() {
        // With the default settings the login screen is portrait, and its density is scaled so the
        // screen width spans 455 units; for example, a 1080-pixel-wide display gives a density of
        // 1080 / 455 ≈ 2.374.
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        LoginActivity portrait = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, portrait.getRequestedOrientation());
        assertEquals(metrics.widthPixels / 455f, portrait.getResources().getDisplayMetrics().density, 0.001f);
        int light = background(portrait);

        // After this setInfo call and the black theme, a new login screen must request landscape,
        // fit the 455 units to its height instead of its width, and resolve a different background
        // colour.
        HYSdkManager.setInfo(game, 1001, 2, "android", false);
        HYSdkManager.setSdkThemeType("black");
        LoginActivity landscape = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landscape.getRequestedOrientation());
        DisplayMetrics fitted = landscape.getResources().getDisplayMetrics();
        assertEquals(fitted.heightPixels / 455f, fitted.density, 0.001f);
        assertTrue(background(landscape) != light);
    }
}
