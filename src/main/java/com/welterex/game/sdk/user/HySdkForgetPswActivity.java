/*
 * Reuses the phone-and-code form to reset a password. layoutName swaps in a layout with a
 * new-password field, and submit sends number, code and password. On success it looks up the saved
 * account by the uid in the reply and rewrites that saved record with the new password, copying
 * its other fields. It then opens the login screen.
 */
package com.welterex.game.sdk.user;

import android.content.Intent;
import android.widget.EditText;

import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.WebManager;

import java.util.HashMap;

/**
 * Sets a new password for the account bound to a phone number, proven by an SMS code; the saved
 * account takes the new password and the login screen opens.
 */
public class HySdkForgetPswActivity extends HySdkBindPhoneActivity {

    @Override
    protected String layoutName() {
        return "hysdk_forget_psw";
    }

    @Override
    protected void submit(String phone, String code) {
        final String password = ((EditText) findViewById(AppConfig.resourceId(this, "edit_new_pwd", "id"))).getText().toString();
        // A password rejected by Utils.verifyPsw stops the submit here, before any request is
        // sent.
        if (!Utils.verifyPsw(password)) {
            return;
        }
        WebManager.startResetPassword(phone, code, password, answer(new Runnable() {
            @Override
            public void run() {
                // answerData holds the data from this success reply; answer sets it just before
                // this runs.
                HashMap<String, String> saved = HySdkLocalCache.getUserInfo(answerData.optString("uid"));
                // Without a saved record for that uid, nothing is saved and only the login screen
                // opens.
                if (saved != null) {
                    HySdkLocalCache.savePreferenceData(saved.get("account"), password, saved.get("phoneNum"), saved.get("token"),
                            saved.get("userName"), saved.get("loginType"), saved.get("mnickName"), saved.get("time"),
                            saved.get("loginAcctName"));
                }
                startActivity(new Intent(HySdkForgetPswActivity.this, LoginActivity.class));
                finish();
            }
        }));
    }
}
