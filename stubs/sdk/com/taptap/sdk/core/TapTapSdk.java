// Stand-in for the TapTap SDK (a sign-in service, not served here): init keeps the client id.
package com.taptap.sdk.core;

import android.content.Context;
import android.util.Log;

import com.taptap.sdk.compliance.option.TapTapComplianceOptions;

public class TapTapSdk {
    private static String clientId;

    public static void init(Context context, TapTapSdkOptions options, TapTapComplianceOptions... moduleOptions) {
        clientId = options.clientId;
        if (options.enableLog) {
            Log.d("TapTapSdk", "init " + clientId);
        }
    }

    public static String getClientId() {
        return clientId;
    }
}
