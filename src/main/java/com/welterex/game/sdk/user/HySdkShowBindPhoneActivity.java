/*
 * Shows the phone number bound to the account, taken from AppConfig, with a close button that
 * finishes the screen.
 */
package com.welterex.game.sdk.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.config.AppConfig;

/**
 * The number bound to the account, its middle four digits hidden.
 */
public class HySdkShowBindPhoneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppConfig.resourceId(this, "hysdk_show_bind_phone", "layout"));
        // A null number shows as empty. Numbers over ten characters keep the first three
        // characters and everything from the eighth on, so 13812345678 shows as 138****5678;
        // shorter ones are shown unmasked.
        String phone = AppConfig.bindPhoneNum == null ? "" : AppConfig.bindPhoneNum;
        ((TextView) findViewById(AppConfig.resourceId(this, "phoneLabel", "id")))
                .setText(phone.length() > 10 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
        findViewById(AppConfig.resourceId(this, "closeBtn", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
