// Stand-in for the TapTap SDK's compliance check (a sign-in service, not served here): startup
// passes (500) a signed-in user, an adult (age range 18).
package com.taptap.sdk.compliance;

import android.app.Activity;

import com.taptap.sdk.login.TapTapLogin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TapTapCompliance {
    public static final int PASSED = 500;
    private static final List<TapTapComplianceCallback> callbacks = new ArrayList<>();
    private static int ageRange = -1;

    public static void registerComplianceCallback(TapTapComplianceCallback callback) {
        callbacks.add(callback);
    }

    public static void unregisterComplianceCallback(TapTapComplianceCallback callback) {
        callbacks.remove(callback);
    }

    public static void startup(Activity activity, String userId) {
        if (TapTapLogin.getCurrentTapAccount() == null) {
            return;
        }
        ageRange = 18;
        for (TapTapComplianceCallback callback : new ArrayList<>(callbacks)) {
            callback.onComplianceResult(PASSED, Collections.<String, Object>emptyMap());
        }
    }

    public static int getAgeRange() {
        return ageRange;
    }
}
