/*
 * Collects a name and an ID number and sends them for verification. onCreate reads isForce and an
 * optional message from the intent, prefills the fields from AppConfig, and hides close when
 * forced; back is also ignored while forced. On code 1 with data, the result, the age and the
 * entered values go into AppConfig and the heartbeat starts before the screen closes. Any other
 * reply or a network error only shows a message and keeps the form open.
 */
package com.welterex.game.sdk.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welterex.game.sdk.R;
import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.common.HYSdkLangs;
import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;

import org.json.JSONObject;

/**
 * Real-name verification: a name and an 18-character ID number checked by the server. A forced
 * screen (extra isForce) closes only once the player is verified; verification starts the heartbeat.
 */
public class HySdkRealNameActivity extends BaseActivity implements View.OnClickListener {
    private boolean isForce;
    private EditText edit_name, edit_id_card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppConfig.resourceId(this, "hysdk_real_name", "layout"));
        isForce = getIntent().getBooleanExtra("isForce", false);
        // A null or empty msg extra shows the default notice instead.
        String msg = getIntent().getStringExtra("msg");
        ((TextView) findViewById(AppConfig.resourceId(this, "tv_msg", "id")))
                .setText(msg == null || msg.isEmpty() ? "根据国家规定，游戏用户需要进行实名认证" : msg);
        edit_name = findViewById(AppConfig.resourceId(this, "edit_name", "id"));
        edit_id_card = findViewById(AppConfig.resourceId(this, "edit_id_card", "id"));
        // Prefilled from AppConfig, which a successful verification below updates.
        edit_name.setText(AppConfig.card_name);
        edit_id_card.setText(AppConfig.card_id);
        findViewById(AppConfig.resourceId(this, "btn_submit", "id")).setOnClickListener(this);
        View closeBtn = findViewById(AppConfig.resourceId(this, "closeBtn", "id"));
        closeBtn.setOnClickListener(this);
        closeBtn.setVisibility(isForce ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // In forced mode back does nothing and close is hidden, so only a successful verification
        // ends the screen.
        if (!isForce) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Any view other than submit is the close button.
        if (v.getId() != AppConfig.resourceId(this, "btn_submit", "id")) {
            finish();
            return;
        }
        final String name = edit_name.getText().toString().trim();
        // Upper-casing lets a lower-case check letter pass the pattern below.
        final String idCard = edit_id_card.getText().toString().trim().toUpperCase();
        if (name.isEmpty()) {
            showMsg("请输入真实姓名");
        } else if (!idCard.matches("\\d{17}[\\dX]")) {
            showMsg("请输入正确的身份证号");
        } else {
            WebManager.startRealName(name, idCard, new WebThreadListener() {
                @Override
                public void onSuccess(Object obj) {
                    final JSONObject json = (JSONObject) obj;
                    final JSONObject data = json.optJSONObject("data");
                    final boolean ok = json.optInt("code") == 1 && data != null;
                    if (ok) {
                        // AppConfig is updated on the request's callback thread, before the UI
                        // step, so the values are in place by the time the screen closes.
                        AppConfig.isCertified = data.optInt("is_certified");
                        AppConfig.userAge = data.optInt("age");
                        AppConfig.card_name = name;
                        AppConfig.card_id = idCard;
                        HYSdkManager.startHeartbeat();
                    }
                    // The server's message is shown for both outcomes; only success closes the
                    // screen.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMsg(json.optString("msg"));
                            if (ok) {
                                finish();
                            }
                        }
                    });
                }

                @Override
                public void onError(int statusCode) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMsg(HYSdkLangs.getStringByResId(R.string.hysdk_network_error));
                        }
                    });
                }
            });
        }
    }
}
