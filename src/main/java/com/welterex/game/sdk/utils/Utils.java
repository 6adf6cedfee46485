package com.welterex.game.sdk.utils;

import android.content.Context;
import android.widget.Toast;

import com.welterex.game.sdk.common.HYSdkManager;

import java.security.SecureRandom;
import java.util.Random;

/**
 * The SDK's small helpers: messages, sizes and the account rules.
 */
public class Utils {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new SecureRandom();

    /** A message on the game's activity (callers on a worker thread post it to the UI thread). */
    public static void showToast(String msg) {
        Toast.makeText(HYSdkManager.getIniContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static long getCreeentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** An account is 6 to 20 letters, digits or underscores and starts with a letter. */
    public static boolean verifyUserName(String userName) {
        if (userName == null || !userName.matches("[A-Za-z][A-Za-z0-9_]{5,19}")) {
            showToast("账号须为6-20位字母、数字或下划线，并以字母开头");
            return false;
        }
        return true;
    }

    /** A password is 6 to 20 letters, digits or underscores. */
    public static boolean verifyPsw(String password) {
        if (password == null || !password.matches("[A-Za-z0-9_]{6,20}")) {
            showToast("密码须为6-20位字母、数字或下划线");
            return false;
        }
        return true;
    }

    /** An 11-digit mainland mobile number. */
    public static boolean isMobile(String number) {
        return number != null && number.matches("1[3-9]\\d{9}");
    }

    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
