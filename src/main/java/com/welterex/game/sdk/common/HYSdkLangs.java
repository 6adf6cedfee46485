package com.welterex.game.sdk.common;

/**
 * The SDK's texts in the app's language.
 */
public class HYSdkLangs {
    public static String getStringByResId(int resId) {
        return HYSdkManager.getIniContext().getString(resId);
    }
}
