package cn.belnoro.android.t;

import android.content.Context;

import cn.belnoro.android.u.GaidStore;

/**
 * Loads the stored GAID (null when none is stored).
 */
public class GaidLoader {
    public static String load(Context context) {
        return GaidStore.of(context).getGaid();
    }
}
