// Stand-in for the TapTap SDK's update (a store service, not served here): the update's result.
package com.taptap.sdk.update;

public interface TapTapUpdateCallback {
    void onCancel();
}
