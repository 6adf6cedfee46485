package cn.belnoro.android.t;

import cn.belnoro.android.utils.GELog;

/**
 * The GAID lookup's log.
 */
public class f {
    public static void a(String msg) {
        GELog.i("GravityEngine.Gaid", msg);
    }
}
