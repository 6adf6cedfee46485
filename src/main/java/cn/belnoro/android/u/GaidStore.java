/*
 * Keeps the advertising id under the key "gaid" in a private preferences file named "ge_gaid";
 * each of() call wraps that same file again.
 */
package cn.belnoro.android.u;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored GAID.
 */
public class GaidStore {
    private final SharedPreferences prefs;

    private GaidStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ge_gaid", Context.MODE_PRIVATE);
    }

    public static GaidStore of(Context context) {
        return new GaidStore(context);
    }

    /** The stored GAID, null when none is stored. */
    public String getGaid() {
        return prefs.getString("gaid", null);
    }

    public void saveGaid(String gaid) {
        // apply writes to disk in the background, but getGaid sees the new value at once.
        prefs.edit().putString("gaid", gaid).apply();
    }
}
