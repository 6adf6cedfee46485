package cn.belnoro.android.u;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored GAID.
 */
public class e {
    private final SharedPreferences prefs;

    private e(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ge_gaid", Context.MODE_PRIVATE);
    }

    public static e a(Context context) {
        return new e(context);
    }

    /** The stored GAID, null when none is stored. */
    public String b() {
        return prefs.getString("gaid", null);
    }

    public void b(String gaid) {
        prefs.edit().putString("gaid", gaid).apply();
    }
}
