// Stand-in for the TapTap SDK's compliance check (a sign-in service, not served here): one
// callback at a time; startup passes (500) a signed-in user, an adult (age range 18).
package com.taptap.sdk.compliance;

import android.app.Activity;

import com.taptap.sdk.login.TapTapLogin;

import java.util.Collections;

public class TapTapCompliance {
    public static final int PASSED = 500;
    private static TapTapComplianceCallback callback;
    private static int ageRange = -1;

    public static void registerComplianceCallback(TapTapComplianceCallback complianceCallback) {
        callback = complianceCallback;
    }

    public static void unregisterComplianceCallback(TapTapComplianceCallback complianceCallback) {
        if (callback == complianceCallback) {
            callback = null;
        }
    }

    public static void startup(Activity activity, String userId) {
        if (TapTapLogin.getCurrentTapAccount() == null || callback == null) {
            return;
        }
        ageRange = 18;
        callback.onComplianceResult(PASSED, Collections.<String, Object>emptyMap());
    }

    public static int getAgeRange() {
        return ageRange;
    }
}
