// Stand-in for the OAID library's DeviceIdentifier (the device's OAID service is a host, not here):
// once registered, the device has one OAID for the life of the process.
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;

import java.util.UUID;

public class DeviceIdentifier {
    private static String oaid;

    public static synchronized void register(Application application) {
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
        }
    }

    /** The OAID, "" before register. */
    public static synchronized String getOAID(Context context) {
        return oaid == null ? "" : oaid;
    }
}
