package com.welterex.game.sdk.common;

import android.content.Context;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;

/**
 * The device's OAID, through the OAID library.
 */
public class HYSdkOaidManager {
    private static final HYSdkOaidManager INSTANCE = new HYSdkOaidManager();

    public static HYSdkOaidManager getInstance() {
        return INSTANCE;
    }

    /** The OAID, "" when the device has none. */
    public String getOaidStr(Context context) {
        String oaid = DeviceIdentifier.getOAID(context);
        return oaid == null ? "" : oaid;
    }
}
