/*
 * Runs the phone-number sign-in screen. The user requests an SMS code, types it in and signs in,
 * or hands off to WeChat or TapTap, or switches to another login screen. The agreement flag
 * isagree must be set before a phone login is sent. The 60-second cdTimer keeps the code button
 * disabled between requests. Each sign-in goes through a WebManager call whose listener handles
 * the JSON reply. On code 1 the listener stores the session in HySdkLocalCache, passes the user
 * JSON to HYSdkManager.handleLoginSuccess and finishes the activity. Otherwise it shows the server
 * message, with toasts and dialogs posted through runOnUiThread.
 */
package com.welterex.game.sdk.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welterex.game.sdk.R;
import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.common.HYSdkLangs;
import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;
import com.welterex.game.sdk.web.WebThreadTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HySdkPhoneLoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "HySdkPhoneLoginActivity";

    private ImageView bg_img;
    private ImageView chk_is_agree_proto;
    private ImageView act_last_login_tips_img;
    private TextView tv_user_proto;
    private TextView tv_privacy_proto;
    private Button btn_phone_login;
    private EditText edit_ph;
    private EditText edit_captcha_code;
    private Button btn_req_captcha_code;
    private Button btn_show_last_phone_login_view;
    private Button btn_show_normal_login_view;
    private TextView tv_show_last_phone_login_view;
    private TextView tv_show_normal_login_view;
    private Button wechat_login_btn;
    private Button taptap_login_btn;
    private TextView title_textview;
    private LinearLayout third_sdk_desc_layout;

    /**
     * Created once in init and shared by the code-request handler, its onError reset, onStop and
     * onDestroy, so all of them act on the same countdown.
     */
    private CountDownTimer cdTimer;
    private WebThreadTask phTask;
    private WebThreadTask codeTask;
    private boolean flag = false;
    /**
     * True when the agreement box is checked. It is seeded from HySdkLocalCache in init, changed
     * by the checkbox and the dialog, and read only by the login branch.
     */
    private boolean isagree = false;
    private String authcode = "";
    private String userName = "";
    private String password = "";
    /**
     * Phone number passed in by the launching intent under "phoneNum". It is null when the extra
     * is absent, and it takes precedence over the cached number when it is non-empty.
     */
    private String extraPhoneNum = "";
    private boolean sendSmsSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by name through AppConfig.resourceId, so init can only find its
        // views after this call.
        setContentView(AppConfig.resourceId(this, "hysdk_phone_login", "layout"));

        extraPhoneNum = this.getIntent().getStringExtra("phoneNum");

        init();

        if (!WechatSdkManager.isShowWechat()) {
            wechat_login_btn.setVisibility(View.GONE);
        }

        if (!TapTapSdkManager.isShowTapTap()) {
            taptap_login_btn.setVisibility(View.GONE);
        }

        // When neither third-party button is shown, the description row is removed and the
        // background swapped. The title is then pushed up by a bottom margin of 320dp converted to
        // pixels.
        if (!WechatSdkManager.isShowWechat() && !TapTapSdkManager.isShowTapTap()) {
            third_sdk_desc_layout.setVisibility(View.GONE);
            bg_img.setImageResource(R.drawable.hysdk_new_bg_2);

            // This cast requires the title's parent to be a RelativeLayout. Any other parent
            // layout would throw ClassCastException here.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title_textview.getLayoutParams();
            layoutParams.bottomMargin = Utils.dip2px(this, 320.0F);
            title_textview.setLayoutParams(layoutParams);
        }
    }

    /**
     * Binds every view by resource name and routes their clicks to onClick. It also builds the
     * countdown, pre-fills the phone field from cache or the intent, and restores the saved
     * agreement state.
     */
    private void init() {

        bg_img = (ImageView) findViewById(AppConfig.resourceId(this, "bg_img", "id"));
        third_sdk_desc_layout = (LinearLayout) findViewById(AppConfig.resourceId(this, "third_sdk_desc_layout", "id"));
        title_textview = (TextView) findViewById(AppConfig.resourceId(this, "title_textview", "id"));

        chk_is_agree_proto = (ImageView) findViewById(AppConfig.resourceId(this, "chk_is_agree_proto", "id"));
        act_last_login_tips_img = (ImageView) findViewById(AppConfig.resourceId(this, "act_last_login_tips_img", "id"));
        tv_user_proto = (TextView) findViewById(AppConfig.resourceId(this, "tv_user_proto", "id"));
        tv_privacy_proto = (TextView) findViewById(AppConfig.resourceId(this, "tv_privacy_proto", "id"));

        btn_phone_login = (Button) findViewById(AppConfig.resourceId(this, "btn_phone_login", "id"));
        edit_captcha_code = (EditText) findViewById(AppConfig.resourceId(this, "edit_captcha_code", "id"));
        edit_ph = (EditText) findViewById(AppConfig.resourceId(this, "edit_phone_num", "id"));
        btn_req_captcha_code = (Button) findViewById(AppConfig.resourceId(this, "btn_req_captcha_code", "id"));
        btn_show_last_phone_login_view = (Button) findViewById(AppConfig.resourceId(this, "btn_show_last_phone_login_view", "id"));
        btn_show_normal_login_view = (Button) findViewById(AppConfig.resourceId(this, "btn_show_normal_login_view", "id"));
        wechat_login_btn = (Button) findViewById(AppConfig.resourceId(this, "wechat_login_btn", "id"));
        taptap_login_btn = (Button) findViewById(AppConfig.resourceId(this, "taptap_login_btn", "id"));

        chk_is_agree_proto.setOnClickListener(this);
        tv_user_proto.setOnClickListener(this);
        tv_privacy_proto.setOnClickListener(this);

        btn_phone_login.setOnClickListener(this);
        edit_captcha_code.setOnClickListener(this);
        edit_ph.setOnClickListener(this);
        btn_req_captcha_code.setOnClickListener(this);
        btn_show_last_phone_login_view.setOnClickListener(this);
        btn_show_normal_login_view.setOnClickListener(this);
        wechat_login_btn.setOnClickListener(this);
        taptap_login_btn.setOnClickListener(this);

        // Counts down 60000 ms in 1000 ms ticks. onTick shows whole seconds by integer division,
        // so 59800 ms left displays as 59.
        cdTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                btn_req_captcha_code.setClickable(false);
                btn_req_captcha_code.setText(String.format("%d 秒", millisUntilFinished / 1000));//设置倒计时时间
            }

            public void onFinish() {
                btn_req_captcha_code.setClickable(true);
                // Restores the request label and makes the button clickable again. onStop and the
                // onError reset call this method directly as well as on expiry.
                btn_req_captcha_code.setText("获取验证码");
            }
        };

        // A non-null cached phone account list is taken as evidence of a previous phone login. The
        // number of its first entry is then read, and the last-phone-login button stays visible.
        if (HySdkLocalCache.getPhoneAccountList(false) != null) {
            // This lookup runs even when the intent extra will be used instead. The cached entry
            // must therefore resolve and contain "phoneNum" in either case, or this line throws.
            String lastPhoneNum = HySdkLocalCache.getPhoneUserInfo(HySdkLocalCache.getPhoneAccountList(true).get(0).toString()).get("phoneNum").toString();

            if (extraPhoneNum != null && !extraPhoneNum.equals("")) {
                edit_ph.setText(extraPhoneNum);
            } else {
                edit_ph.setText(lastPhoneNum);
            }
        } else {
            // With no cached phone account there is nothing to resume, so the shortcut to the
            // last-phone screen is hidden.
            btn_show_last_phone_login_view.setVisibility(View.GONE);
        }


        // Any stored value above zero counts as agreed. A saved 1 pre-checks the box, while 0 or
        // less leaves it unchecked and isagree false.
        int isAgreeProto = HySdkLocalCache.getIsAgreeUserProto();
        if (isAgreeProto > 0) {
            isagree = true;
            chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_on", "drawable", getPackageName()));
        }

        if (!WechatSdkManager.isShowWechat()) {
            wechat_login_btn.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked id with an id looked up by name at click time. The
        // first match wins, and an id with no match does nothing.
        if (v.getId() == AppConfig.resourceId(this, "btn_req_captcha_code", "id")) {

            boolean isMoneNumValid = Utils.isMobile(edit_ph.getText().toString());
            if (isMoneNumValid) {

                final String phoneNum = edit_ph.getText().toString();
                flag = true;
                // The button is disabled and the countdown started before the request is sent.
                // This blocks repeated taps while the SMS request is still in flight.
                btn_req_captcha_code.setClickable(false);
                cdTimer.start();
                WebManager.reqPhoneLoginVerifyCodeSms(this, phoneNum, new WebThreadListener() {

                    @Override
                    public void onSuccess(Object obj) {
                        JSONObject result = (JSONObject) obj;

                        try {
                            int statuecode = result.getInt("code");
                            String statuemsg = result.getString("msg");
                            // The server's msg is toasted whatever the code. The countdown keeps
                            // running even when the server rejects the request, so the user waits
                            // out the 60 seconds.
                            if (statuecode ==  1) {
                                // This callback runs on a thread with no Looper, so the toast
                                // is shown from the UI thread.
                                runOnUiThread(new Runnable() { @Override public void run() {
                                Utils.showToast(statuemsg);
                                } });
                            }else{
                                runOnUiThread(new Runnable() { @Override public void run() {
                                Utils.showToast(statuemsg);
                                } });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int statusCode) {

                        // The view reset is posted to the UI thread because views may only be
                        // changed there.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // A transport failure undoes the lock at once. onFinish restores
                                // the label and clickability, and cancel stops further ticks from
                                // disabling the button again.
                                btn_req_captcha_code.setClickable(true);
                                cdTimer.onFinish();
                                cdTimer.cancel();

                            }
                        });
                    }
                });
            } else {
                Utils.showToast("请输入正确的手机号码");
            }
        } else if (v.getId() == AppConfig.resourceId(this, "btn_phone_login", "id")) {

            // Checks run in this order: non-empty code, a number accepted by Utils.isMobile, then
            // agreement. Only the first failing check produces a message.
            if (!edit_captcha_code.getText().toString().equals("")) {
                boolean isMoneNumValid = Utils.isMobile(edit_ph.getText().toString());
                if (isMoneNumValid) {
                    if (isagree) {

                        // Agreement is persisted before the request is sent. The next launch
                        // therefore starts with the box checked even if this login fails.
                        HySdkLocalCache.saveIsAgreeUserProto(1);
                        // The first four arguments are empty strings and the phone number and SMS
                        // code are passed as typed. The trailing 2 is the same value later stored
                        // by saveLastLoginType on success.
                        WebManager.startLogon("", "", "", "", edit_ph.getText().toString(), edit_captcha_code.getText().toString(), 2, new WebThreadListener() {
                            @Override
                            public void onSuccess(Object obj) {
                                Log.d("HySdkPhoneLoginActivity", "login-onSuccess");
                                JSONObject result = (JSONObject) obj;
                                try {
                                    // Only a reply whose code is 1 is treated as a login. Any
                                    // other code falls to the message branch.
                                    if (result != null && result.getInt("code") == 1) {
                                        String statuemsg = result.getString("msg");
                                        JSONObject userJson = result.getJSONObject("data");
                                        String uid = userJson.getString("uid");
                                        String telPhone = userJson.getString("mobile");//手机号
                                        String iconUrl = "";
                                        String nickName = userJson.getString("user_name");
                                        String token = userJson.getString("token");
                                        long timestamp = System.currentTimeMillis();
                                        // The login time is stored in whole seconds as a string.
                                        // For example, 1234567 ms becomes "1234".
                                        String str = Long.toString(timestamp / 1000);
                                        HySdkLocalCache.saveLastLoginType(2);
                                        HySdkLocalCache.savePhoneLoginPreferenceData(telPhone, uid, iconUrl/*头像地址非null*/, token, nickName, "", "", str);
                                        HYSdkManager.handleLoginSuccess(userJson, statuemsg);
                                        HYSdkManager.sendSdkActionInfo("SDK_REG_SUC");
                                        // Finishing after handleLoginSuccess closes the screen
                                        // once the session has been stored and handed over.
                                        finish();
                                    } else {
                                        String statuemsg = result.getString("msg");

                                        // A rejected login resets the shared AppConfig age and
                                        // certification values before the message is shown.
                                        AppConfig.userAge = 1;
                                        AppConfig.isCertified = 0;//没有实名制

                                        Log.d("HySdkPhoneLoginActivity", "错误了错误了错误了");
                                        runOnUiThread(new Runnable() { @Override public void run() {
                                        Utils.showToast(statuemsg);
                                        } });

                                    }
                                } catch (JSONException e) {
                                    // A reply missing any of the read keys ends here. It is only
                                    // printed, so the screen stays open with no message shown.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(int statusCode) {
                                runOnUiThread(new Runnable() { @Override public void run() {
                                Utils.showToast("网络连接失败，请检查您的网络连接");
                                } });

                            }
                        });
                    } else {
                        // Without agreement, no request is sent. The user sees a toast and a
                        // dialog instead.
                        Utils.showToast("请认真阅读并同意示例平台条款");
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("温馨提示");
                        builder.setMessage("请认真阅读并同意用户协议");
                        builder.setPositiveButton("同意协议", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Agreeing in the dialog persists the choice and checks the box
                                // but does not send the login. The user has to tap login again.
                                HySdkLocalCache.saveIsAgreeUserProto(1);
                                isagree = true;
                                chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_on", "drawable", getPackageName()));
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {
                    Utils.showToast("请输入正确的手机号码");
                }
            } else {
                Utils.showToast("验证码不能为空");
            }

        } else if (v.getId() == AppConfig.resourceId(this, "tv_user_proto", "id")) {

            HYSdkManager.showUserProtoView();

        } else if (v.getId() == AppConfig.resourceId(this, "tv_privacy_proto", "id")) {

            HYSdkManager.showPrivacyAgreementView();

        } else if (v.getId() == AppConfig.resourceId(this, "chk_is_agree_proto", "id")) {

            // Checking the box only changes memory, and persistence happens when login is tapped.
            // Unchecking saves 0 immediately, so the next launch starts unchecked.
            if (!isagree) {
                isagree = true;
                chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_on", "drawable", getPackageName()));
            } else {
                isagree = false;
                chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_off", "drawable", getPackageName()));
                HySdkLocalCache.saveIsAgreeUserProto(0);
            }

        } else if (v.getId() == AppConfig.resourceId(this, "tv_show_normal_login_view", "id")) {

            // Each screen switch starts the target activity with an empty bundle and finishes this
            // one. Back navigation therefore does not return here.
            Intent intent = new Intent(this, LoginActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivity(intent);

            HySdkPhoneLoginActivity.this.finish();

        } else if (v.getId() == AppConfig.resourceId(this, "tv_show_last_phone_login_view", "id")) {

            Intent intent = new Intent(this, HySdkLastPhoneLoginActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivity(intent);

            HySdkPhoneLoginActivity.this.finish();

        } else if (v.getId() == AppConfig.resourceId(this, "btn_show_normal_login_view", "id")) {

            Intent intent = new Intent(this, LoginActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivity(intent);

            HySdkPhoneLoginActivity.this.finish();

        } else if (v.getId() == AppConfig.resourceId(this, "btn_show_last_phone_login_view", "id")) {

            Intent intent = new Intent(this, HySdkLastPhoneLoginActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivity(intent);

            HySdkPhoneLoginActivity.this.finish();

        } else if (v.getId() == AppConfig.resourceId(this, "wechat_login_btn", "id")) {

            WechatSdkManager.wxLogin(new WechatLoginCallbackInterface() {
                @Override
                public void onWechatLoginResult(int retCode, String wxCode) {

                    // Only retCode 1 continues to the server exchange. Any other result is ignored
                    // without a message.
                    if (retCode == 1) {
                        Log.e("LoginActivity", "wxCode received");

                        handleWXLoginSuc(wxCode);
                    }
                }
            });

        } else if (v.getId() == AppConfig.resourceId(this, "taptap_login_btn", "id")) {

            TapTapSdkManager.loginWithTapTap(new TapTapLoginCallbackInterface() {
                @Override
                public void onTapTapLoginResult(int retCode, String taptapToken, String taptapMackey, int ageRange) {
                    Log.e("登陆 taptapCode=", "" + retCode);

                    // The TapTap token, mac key and age range are forwarded whatever retCode is,
                    // since retCode is only logged.
                    handleTapTapLoginSuc(taptapToken, taptapMackey, ageRange);
                }
            }, this);


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks that would otherwise update the button after the activity
        // is gone.
        cdTimer.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // cancel() does not call onFinish, so onFinish is called as well: the button gets back its
        // label and can ask for a new code when the screen returns.
        cdTimer.cancel();
        cdTimer.onFinish();
    }

    /**
     * Exchanges a WeChat authorisation code for an SDK session. Like the phone login, it stores
     * the session and finishes only when the reply code is 1.
     */
    public void handleWXLoginSuc(String wxCode) {
        WebManager.startWechatLogin(wxCode, new WebThreadListener() {
            @Override
            public void onSuccess(Object obj) {
                Log.d("HySdkNormalRegActivity", "HySdkPhoneLoginActivity-login-onSuccess");
                JSONObject result = (JSONObject) obj;
                try {
                    int code = result.getInt("code");
                    String msg = result.getString("msg");
                    if (result != null && code == 1) {
                        JSONObject userJson = result.getJSONObject("data");
                        // The login type is saved before the user fields are read. A reply missing
                        // uid, user_name or token therefore still leaves type 3 stored, even
                        // though the JSONException stops the login.
                        HySdkLocalCache.saveLastLoginType(3);

                        String uid = userJson.getString("uid");
                        String telPhone = "";
                        String iconUrl = "";
                        String nickName = userJson.getString("user_name");
                        String token = userJson.getString("token");
                        long timestamp = System.currentTimeMillis();
                        String str = Long.toString(timestamp / 1000);
                        // WeChat sessions are stored with an empty phone number and icon URL, and
                        // the login time is in seconds as in the phone flow.
                        HySdkLocalCache.saveWechatLoginInfo(uid, iconUrl/*头像地址非null*/, token, nickName, telPhone, "", str);
                        HYSdkManager.handleLoginSuccess(userJson, msg);
                        finish();

                    } else {
                        // On rejection the shared age and certification values are reset. The
                        // server message is then shown through showMsg on the UI thread.
                        AppConfig.userAge = 1;
                        AppConfig.isCertified = 0;//没有实名制
                        Log.d("HySdkPhoneLoginActivity", "登录出错了");
                        runOnUiThread(new Runnable() { @Override public void run() {
                        Log.d("HySdkPhoneLoginActivity", "FLAG_FAIL");
                        showMsg(msg);
                        } });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int statusCode) {

                runOnUiThread(new Runnable() { @Override public void run() {
                // A transport failure shows the localised network-error string rather than a
                // server message.
                showMsg(HYSdkLangs.getStringByResId(R.string.hysdk_network_error));
                } });
            }
        });
    }

    /**
     * Exchanges the TapTap token and mac key for an SDK session. The age range from TapTap is
     * forwarded to the server unchanged.
     */
    public void handleTapTapLoginSuc(String taptapToken, String taptapMackey, int ageRange) {
        WebManager.startTapTapLogin(taptapToken, taptapMackey, ageRange, new WebThreadListener() {
            @Override
            public void onSuccess(Object obj) {
                Log.d("HySdkPhoneLoginActivity", "HySdkPhoneLoginActivity-login-onSuccess");
                JSONObject result = (JSONObject) obj;
                try {
                    int code = result.getInt("code");
                    String msg = result.getString("msg");
                    if (result != null && code == 1) {
                        JSONObject userJson = result.getJSONObject("data");

                        // The login type is stored as 5 before the user fields are read, matching
                        // the ordering in the WeChat handler.
                        HySdkLocalCache.saveLastLoginType(5);
                        String uid = userJson.getString("uid");
                        String telPhone = "";
                        String iconUrl = "";
                        String nickName = userJson.getString("user_name");
                        String token = userJson.getString("token");
                        long timestamp = System.currentTimeMillis();
                        String str = Long.toString(timestamp / 1000);
                        // TapTap sessions are saved with an empty phone number and icon URL, using
                        // the same seconds-based timestamp.
                        HySdkLocalCache.saveTapTapLoginInfo(uid, iconUrl/*头像地址非null*/, token, nickName, telPhone, "", str);
                        HYSdkManager.handleLoginSuccess(userJson, msg);
                        finish();

                    } else {
                        // Failure handling matches the WeChat path: the AppConfig values are reset
                        // and the server message is shown on the UI thread.
                        AppConfig.userAge = 1;
                        AppConfig.isCertified = 0;//没有实名制
                        Log.d("HySdkPhoneLoginActivity", "登录出错了");
                        runOnUiThread(new Runnable() { @Override public void run() {
                        Log.d("HySdkPhoneLoginActivity", "FLAG_FAIL");
                        showMsg(msg);
                        } });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int statusCode) {

                runOnUiThread(new Runnable() { @Override public void run() {
                showMsg(HYSdkLangs.getStringByResId(R.string.hysdk_network_error));
                } });
            }
        });
    }


}
