package cn.belnoro.android.t;

import android.content.Context;

public final class GaidCache {


    private static volatile String gaid;

    private GaidCache(){}

    /**
     * Loads the value at most once per process, using double-checked locking on the volatile
     * field.
     */
    public static String getGaid(Context context){
        if(gaid == null){
            synchronized (GaidCache.class){
                if(gaid == null){
                    gaid =GaidLoader.load(context);
                }
            }
        }
        // A null result becomes "", so a failed load is never retried.
        if(gaid == null){
            gaid ="";
        }
        return gaid;
    }
}
