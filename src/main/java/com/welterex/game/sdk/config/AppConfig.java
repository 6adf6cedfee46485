/*
 * Holds the SDK settings and the current player's session as plain public static fields that any
 * class reads and writes directly, with no synchronisation. Strings start as "" and numbers and
 * flags as 0 or false, so unset values read as empty rather than null. resourceId finds resources
 * by name at run time.
 */
package com.welterex.game.sdk.config;

import android.content.Context;

import com.welterex.game.sdk.common.AutoSize;

/**
 * The SDK's settings and the logged-in player's state, shared by every screen.
 */
public class AppConfig {
    public static boolean isTest = false;
    public static boolean isInitSuccess = false;
    public static boolean initResult = false;
    public static boolean needLogin = false;
    public static boolean isForceUpdate = false;
    /**
     * Read by BaseActivity: true locks the SDK screens to portrait, and false to landscape.
     */
    public static boolean ISPORTRAIT = false;
    public static boolean isHideHYAccount = false;
    public static boolean isLogin = false;
    public static boolean isBindPhone = false;
    /**
     * Checked by SdkHeartbetaData before each heartbeat request.
     */
    public static boolean isStartHeartbeta = false;
    public static boolean isHideFloatingBall = false;

    public static int auth_win_open = 0;
    public static int gameId = 0;
    public static int oritation = 0;
    public static int isCertified = 0;
    public static int userAge = 0;
    public static int heartIntervals = 0;
    public static long lastLoginTime = 0;

    public static String imei = "";
    public static String model = "";
    public static String platform = "";
    public static String deviceInfo = "";
    public static String uid = "";
    public static String LoginType = "";
    public static String nickName = "";
    public static String userName = "";
    public static String bindPhoneNum = "";
    public static String token = "";
    public static String EXTRA_INFO = "";
    public static String card_id = "";
    public static String card_name = "";
    public static String password = "";
    public static String androidId = "";
    /**
     * Read by BaseActivity: "black" selects the dark theme, and any other value the light one.
     */
    public static String hysdk_theme_type = "";
    public static String hyDeviceId = "";

    /**
     * When null, BaseActivity skips the screen fit.
     */
    public static AutoSize AUTOSIZE;

    /** The id of a resource of the app by its name and type, 0 when there is none. */
    public static int resourceId(Context context, String name, String type) {
        // getIdentifier searches only the app's own package and returns 0 when the name and type
        // match nothing there.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
