// Stand-in for the TapTap SDK's update (a store service, not served here): the store is not on the
// device, so the update ends as cancelled.
package com.taptap.sdk.update;

import android.content.Context;

public class TapTapUpdate {
    public static void updateGame(Context context, TapTapUpdateCallback callback) {
        callback.onCancel();
    }
}
