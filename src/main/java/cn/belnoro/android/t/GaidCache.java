/*
 * Lazily loads the stored GAID into a process-wide volatile field using double-checked locking,
 * and stores "" when the store returns null, so later calls skip the store.
 */
package cn.belnoro.android.t;

import android.content.Context;

import cn.belnoro.android.u.GaidStore;

public final class GaidCache {


    private static volatile String gaid;

    private GaidCache(){}

    public static String getGaid(Context context){
        if(gaid == null){
            synchronized (GaidCache.class){
                if(gaid == null){
                    gaid =GaidStore.of(context).getGaid();
                }
            }
        }
        if(gaid == null){
            gaid ="";
        }
        return gaid;
    }
}
