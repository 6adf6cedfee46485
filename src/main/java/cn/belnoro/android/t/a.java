package cn.belnoro.android.t;

import android.content.Context;

import cn.belnoro.android.u.e;

/**
 * Loads the stored GAID (null when none is stored).
 */
public class a {
    public static String a(Context context) {
        return e.a(context).b();
    }
}
