/*
 * A form that sends an SMS code to a phone number, then submits number and code to bind the phone.
 * onCreate loads the layout named by layoutName and wires the code button, confirm and close to
 * onClick. Subclasses override layoutName and submit to reuse the form, the code timer and the
 * answer listener. answer turns each server reply into a message on the UI thread and runs a
 * success action only for code 1. Before running it, answer stores the reply's data in answerData
 * so the action can read it.
 */
package com.welterex.game.sdk.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welterex.game.sdk.R;
import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.common.HYSdkLangs;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;

import org.json.JSONObject;

/**
 * Binds a phone number to the account by an SMS code. Its code button and checks serve the
 * forgotten-password screen too.
 */
public class HySdkBindPhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Protected so that subclasses can read the same fields.
     */
    protected EditText edit_phone_num, edit_captcha_code;
    private Button btn_req_captcha_code;
    /**
     * Sixty-second countdown that keeps the code button disabled after a request. On a network
     * error it is stopped, and its finish handler re-enables the button at once.
     */
    private CountDownTimer cdTimer;
    /** The data of the last answer that said yes. */
    protected JSONObject answerData;

    /**
     * Subclasses override this to load their own layout, which must use the same view ids.
     */
    protected String layoutName() {
        return "hysdk_bind_phone";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppConfig.resourceId(this, layoutName(), "layout"));
        edit_phone_num = findViewById(AppConfig.resourceId(this, "edit_phone_num", "id"));
        edit_captcha_code = findViewById(AppConfig.resourceId(this, "edit_captcha_code", "id"));
        btn_req_captcha_code = findViewById(AppConfig.resourceId(this, "btn_req_captcha_code", "id"));
        btn_req_captcha_code.setOnClickListener(this);
        findViewById(AppConfig.resourceId(this, "btn_confirm", "id")).setOnClickListener(this);
        findViewById(AppConfig.resourceId(this, "closeBtn", "id")).setOnClickListener(this);
        // Ticks every second. With 42 500 ms left the button shows 42 followed by the seconds
        // label, since the division truncates.
        cdTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                btn_req_captcha_code.setClickable(false);
                btn_req_captcha_code.setText(String.format("%d 秒", millisUntilFinished / 1000));
            }

            public void onFinish() {
                btn_req_captcha_code.setClickable(true);
                btn_req_captcha_code.setText("获取验证码");
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cdTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        // The number is read on every click, including close, where it goes unused.
        String phone = edit_phone_num.getText().toString();
        if (v.getId() == AppConfig.resourceId(this, "btn_req_captcha_code", "id")) {
            if (!Utils.isMobile(phone)) {
                Utils.showToast("请输入正确的手机号码");
                return;
            }
            // The button is disabled before the timer's first tick, so a quick second tap cannot
            // send a second code.
            btn_req_captcha_code.setClickable(false);
            cdTimer.start();
            // With no success action, the answer only shows the server's message.
            WebManager.reqPhoneLoginVerifyCodeSms(this, phone, answer(null));
        } else if (v.getId() == AppConfig.resourceId(this, "btn_confirm", "id")) {
            String code = edit_captcha_code.getText().toString();
            // The code is checked first and only for emptiness; the number is checked through
            // Utils.isMobile.
            if (code.isEmpty()) {
                Utils.showToast("验证码不能为空");
            } else if (!Utils.isMobile(phone)) {
                Utils.showToast("请输入正确的手机号码");
            } else {
                submit(phone, code);
            }
        } else {
            finish();
        }
    }

    /**
     * On success the bind flag and number are recorded in AppConfig before the screen closes, so
     * screens that show the bound phone see the new number.
     */
    protected void submit(final String phone, String code) {
        WebManager.startBindPhone(phone, code, answer(new Runnable() {
            @Override
            public void run() {
                AppConfig.isBindPhone = true;
                AppConfig.bindPhoneNum = phone;
                finish();
            }
        }));
    }

    /** Shows the server's message on the UI thread, then runs onOk when it said yes (code 1). */
    protected WebThreadListener answer(final Runnable onOk) {
        return new WebThreadListener() {
            @Override
            public void onSuccess(Object obj) {
                // The server's message is shown even for a refusal, because showMsg runs before
                // the code check.
                final JSONObject json = (JSONObject) obj;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMsg(json.optString("msg"));
                        if (json.optInt("code") == 1 && onOk != null) {
                            // answerData is set just before onOk runs and only on success, so a
                            // refusal leaves the previous value in place.
                            answerData = json.optJSONObject("data");
                            onOk.run();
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
                        // cancel stops further ticks. Calling onFinish directly restores the
                        // button's label and clickability, which cancel alone would not do.
                        cdTimer.cancel();
                        cdTimer.onFinish();
                    }
                });
            }
        };
    }
}
