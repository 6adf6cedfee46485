/*
 * Offers a one-tap login for the most recent phone account. When no phone account is saved,
 * onCreate opens phone login and closes; otherwise it shows the masked number. The login button
 * sends the saved account and token as login type 2 through HySdkAutoLoginView.logonSaved. That
 * closes this screen on success, or on failure opens phone login with the number filled in. The
 * other button opens an empty phone login.
 */
package com.welterex.game.sdk.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.HySdkLocalCache;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The last phone account: logs it in with its saved session, or opens phone login for another
 * number. A refused session opens phone login with this number filled in.
 */
public class HySdkLastPhoneLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The saved record of the most recent phone account, read once in onCreate.
     */
    private HashMap<String, String> info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppConfig.resourceId(this, "hysdk_last_phone_login", "layout"));
        ArrayList<String> phones = HySdkLocalCache.getPhoneAccountList(true);
        if (phones == null) {
            startActivity(new Intent(this, HySdkPhoneLoginActivity.class));
            finish();
            return;
        }
        info = HySdkLocalCache.getPhoneUserInfo(phones.get(0));
        // Numbers longer than ten characters are masked the same way the auto-login screen masks
        // them.
        String phone = info.get("phoneNum");
        ((TextView) findViewById(AppConfig.resourceId(this, "phoneLabel", "id")))
                .setText(phone.length() > 10 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
        findViewById(AppConfig.resourceId(this, "btn_login", "id")).setOnClickListener(this);
        findViewById(AppConfig.resourceId(this, "btn_other_phone", "id")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppConfig.resourceId(this, "btn_login", "id")) {
            // Disabled so that repeated taps cannot start several logins. It is not re-enabled,
            // because both outcomes of logonSaved close this screen.
            v.setClickable(false);
            Intent retry = new Intent(this, HySdkPhoneLoginActivity.class).putExtra("phoneNum", info.get("phoneNum"));
            HySdkAutoLoginView.logonSaved(this, info.get("account"), info.get("token"), "", "", info.get("phoneNum"), 2, retry);
        } else {
            startActivity(new Intent(this, HySdkPhoneLoginActivity.class));
            finish();
        }
    }
}
