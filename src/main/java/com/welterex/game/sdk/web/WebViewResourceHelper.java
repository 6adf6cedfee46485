package com.welterex.game.sdk.web;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

/**
 * Before Android N the system WebView's resources are not in an app's asset paths, and a WebView
 * page can crash on them; this adds the WebView package's resources where needed.
 */
public class WebViewResourceHelper {
    private static final String[] WEBVIEW_PACKAGES = {"com.google.android.webview", "com.android.webview"};

    public static boolean addChromeResourceIfNeeded(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return false;
        }
        for (String pkg : WEBVIEW_PACKAGES) {
            try {
                String dir = context.getPackageManager().getPackageInfo(pkg, 0).applicationInfo.sourceDir;
                AssetManager assets = context.getResources().getAssets();
                AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, dir);
                return true;
            } catch (Exception e) {
                // not this package: try the next one
            }
        }
        return false;
    }
}
