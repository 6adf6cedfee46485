/*
 * Looks up a GAID value once per process and passes it to at most one pending device-info
 * callback, while returning whatever is already stored. getGaid first checks a feature switch and
 * then the persisted GaidStore. On a miss it starts a single background thread that asks
 * GooglePlayGaidProvider for the value and saves any success. Every outcome (disabled, cached,
 * error, success) goes through onGaidResult. The static flags requested and finished, shared with
 * the worker, stop a second lookup from starting and let later empty-store calls report "" at
 * once.
 */
package cn.belnoro.android.s;

import android.content.Context;
import android.text.TextUtils;

import cn.belnoro.android.GravityEngineSDK;
import cn.belnoro.android.t.GaidCallback;
import cn.belnoro.android.t.GaidProvider;
import cn.belnoro.android.t.h.GooglePlayGaidProvider;
import cn.belnoro.android.u.GaidStore;
import cn.belnoro.android.utils.GELog;
import cn.belnoro.android.utils.GESwitches;

public class GaidHelper {
    /**
     * Only one callback is held; registering another before delivery replaces the first, which is
     * then never invoked.
     */
    private static GravityEngineSDK.IGEGetDeviceInfoCallback callback;
    private static boolean requested = false;
    private static boolean finished = false;

    /**
     * Returns the cached value, or "" when GAID collection is switched off or nothing is cached
     * yet. The callback may fire now or later from the worker thread.
     */
    public static synchronized String getGaid(Context context) {
        String gaid = "";
        if(!GESwitches.isGaidEnabled()){
            GELog.i("GravityEngine.GaidHelper", "GE getGAID disabled");
            onGaidResult(gaid);
            return gaid;
        }
        String cached = GaidStore.of(context).getGaid();
        if (TextUtils.isEmpty(cached)) {
            // requested is set before the thread starts, so overlapping calls cannot launch a
            // second lookup.
            if (!requested) {
                requestGaid(context);
            } else {
                // While the worker is still running (requested but not finished), the callback
                // stays pending and the worker delivers it.
                if(finished) {
                    onGaidResult(gaid);
                }
            }
        } else {
            gaid = cached;
            onGaidResult(gaid);
        }
        return gaid;
    }

    public static synchronized void getGaid(Context context, GravityEngineSDK.IGEGetDeviceInfoCallback deviceInfoCallback) {
        callback = deviceInfoCallback;
        getGaid(context);
    }

    private static void requestGaid(final Context context) {
        requested = true;
        new Thread(new Runnable() {
            public void run() {
                try {
                    GaidProvider serviceInfo = new GooglePlayGaidProvider(context);
                    if (serviceInfo.isAvailable()) {
                        GELog.i("GravityEngine.Gaid", "Google Play Service has been found: " + serviceInfo.getClass().getName());
                    }
                    serviceInfo.requestGaid(new GaidCallback() {
                        @Override
                        public void onError(Exception exc) {
                            onGaidResult("");
                        }

                        @Override
                        public void onSuccess(String gaid) {
                            // The value is saved before it is reported, so a later getGaid finds
                            // it through the cached branch.
                            GaidStore.of(context).saveGaid(gaid);
                            onGaidResult(gaid);
                        }
                    });
                } catch (Exception ex) {
                    GELog.e("GravityEngine.GaidHelper", ex.getMessage());
                    onGaidResult("");
                }
            }
        }).start();

    }

    /**
     * Uses the same class monitor as getGaid, so a worker result cannot interleave with a caller
     * swapping the callback; setting requested here also keeps the disabled path from ever
     * starting the worker.
     */
    private static synchronized void onGaidResult(String gaid) {
        requested = true;
        finished = true;
        if (callback != null) {
            callback.onGetDeviceInfo(gaid);
            // Cleared after the call so each registered callback fires at most once.
            callback = null;
        }
    }


}
