// Stand-in for the TapTap SDK (a sign-in service, not served here): signing in after init gives the
// device's TapTap account (one per process) with a new access token; before init it fails.
package com.taptap.sdk.login;

import android.app.Activity;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import java.util.UUID;

public class TapTapLogin {
    private static final String OPEN_ID = UUID.randomUUID().toString();
    private static TapTapAccount current;

    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        if (TapTapSdk.getClientId() == null || TapTapSdk.getClientId().isEmpty()) {
            callback.onFail(new TapTapException("TapTap SDK not initialized"));
            return;
        }
        current = new TapTapAccount(OPEN_ID, "union-" + OPEN_ID,
                new TapTapAccount.AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString()));
        callback.onSuccess(current);
    }

    public static void logout() {
        current = null;
    }

    public static TapTapAccount getCurrentTapAccount() {
        return current;
    }
}
