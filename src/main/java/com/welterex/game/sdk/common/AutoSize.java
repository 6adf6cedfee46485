package com.welterex.game.sdk.common;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Fits an SDK screen to the display: a positive design size is the screen's width in dp
 * (portrait), a negative one its height (landscape).
 */
public class AutoSize {
    private final float designSize;
    private final boolean enabled;

    public AutoSize(float designSize, boolean enabled) {
        this.designSize = designSize;
        this.enabled = enabled;
    }

    public void apply(Activity activity) {
        if (!enabled || designSize == 0) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float pixels = designSize > 0 ? metrics.widthPixels : metrics.heightPixels;
        float density = pixels / Math.abs(designSize);
        metrics.scaledDensity = metrics.scaledDensity / metrics.density * density;
        metrics.density = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
