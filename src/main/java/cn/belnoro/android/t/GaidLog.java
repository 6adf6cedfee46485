package cn.belnoro.android.t;

import cn.belnoro.android.utils.GELog;

/**
 * The GAID lookup's log.
 */
public class GaidLog {
    public static void i(String msg) {
        GELog.i("GravityEngine.Gaid", msg);
    }
}
