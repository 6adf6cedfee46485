/*
 * Account registration screen: on open it fills the username and password fields with a random
 * suggestion, hides the third-party login buttons that are not enabled, and routes every click
 * through one onClick dispatcher. Registration needs the agreement flag isagree, a time gap since
 * the last server reply (kept in the static lastTime), and local validation before
 * WebManager.startRegister runs under a blocking loading view. On an accepted reply the
 * credentials are cached locally, optionally after a screenshot, and the auto-login screen opens.
 * The WeChat and TapTap buttons skip registration and send the third-party credential to a server
 * login call whose success data goes to HYSdkManager.handleLoginSuccess.
 */
package com.welterex.game.sdk.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import com.welterex.game.sdk.common.HySdkCustomDialog;
import com.welterex.game.sdk.common.LoadingLockView;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;
import com.welterex.game.sdk.web.WebThreadTask;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the single click listener for every view registered in init; onClick tells views
 * apart by comparing ids resolved by name through AppConfig.resourceId.
 */
public class HySdkNormalRegActivity extends BaseActivity implements
        View.OnClickListener{

    private static final String TAG = "HySdkNormalRegActivity";
    private TextView title_textview;
    private EditText ed_username, ed_pwd;
    private Button btn_regist, btn_back, btn_phone_regist;
    /**
     * Holds the last username produced by rdUserName.
     */
    private String renewuser;
    private ImageView iv_reflash, password_show, chk_is_agree_proto;
    private TextView iv_agree, tv_privacy_proto, tv_privacy_child;
    /**
     * True means the password is currently shown; it starts true, so the first tap on the eye icon
     * switches the field to hidden input.
     */
    private boolean eye_ischeck = true;
    /**
     * Gate for the register button; set from the local cache in init, by the checkbox, or by the
     * agreement dialog.
     */
    private boolean isagree = false;
    /**
     * Created anew on each register call; tapping its own control cancels registerTask.
     */
    private LoadingLockView dialog;
    private WebThreadTask registerTask;

    /**
     * Static, so the gap between registrations is shared by every instance of this screen; it
     * starts at 0, so the first attempt passes the check in onClick.
     */
    static public long lastTime = 0;
    static public long thisTime = 0;
    private HySdkCustomDialog pdialog;
    private ImageView bg_img;
    private Button wechat_login_btn;
    private Button taptap_login_btn;
    /**
     * Hidden together with both third-party buttons when neither option is enabled.
     */
    private LinearLayout third_sdk_desc_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppConfig.resourceId(this, "hysdk_normal_reg_activity", "layout"));
        // init must follow setContentView because its findViewById calls read the inflated layout,
        // and the visibility checks below use the fields init fills.
        init();
        if(!WechatSdkManager.isShowWechat()){
            wechat_login_btn.setVisibility(View.GONE);
        }
        if(!TapTapSdkManager.isShowTapTap()){
            taptap_login_btn.setVisibility(View.GONE);
        }

        // With no third-party option, the description block is hidden, the background image is
        // swapped, and the title gets a bottom margin of 320 dp converted to pixels by
        // Utils.dip2px.
        if(!WechatSdkManager.isShowWechat()&&!TapTapSdkManager.isShowTapTap()){
            third_sdk_desc_layout.setVisibility(View.GONE);
            bg_img.setImageResource(R.drawable.hysdk_new_bg_2);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)title_textview.getLayoutParams();
            layoutParams.bottomMargin = Utils.dip2px(this,320);
            title_textview.setLayoutParams(layoutParams);
        }

        // Prefills random credentials so the user can register without typing any.
        rdUserName();
    }

    private void init() {
        // Views are found by resource name rather than R ids, so each string here must match an id
        // name in the layout.
        bg_img = (ImageView)findViewById(AppConfig.resourceId(this,"bg_img","id"));
        third_sdk_desc_layout = (LinearLayout)findViewById(AppConfig.resourceId(this,"third_sdk_desc_layout","id"));
        title_textview = (TextView)findViewById(AppConfig.resourceId(this,"title_textview","id"));
        iv_reflash = (ImageView) findViewById(AppConfig.resourceId(this,
                "iv_reflash_frg", "id"));
        password_show = (ImageView) findViewById(AppConfig.resourceId(this,
                "password_show", "id"));
        btn_regist = (Button) findViewById(AppConfig.resourceId(this,
                "btn_regist", "id"));
        ed_username =(EditText) findViewById(AppConfig.resourceId(this,
                "edit_user", "id"));
        ed_pwd = (EditText) findViewById(AppConfig.resourceId(this,
                "edit_pwd", "id"));
        iv_agree = (TextView) findViewById(AppConfig.resourceId(this,
                "tv_user_proto", "id"));
        tv_privacy_proto = (TextView) findViewById(AppConfig.resourceId(this,
                "tv_privacy_proto", "id"));
        tv_privacy_child = (TextView) findViewById(AppConfig.resourceId(this,
                "tv_privacy_child", "id"));
        chk_is_agree_proto = (ImageView) findViewById(AppConfig.resourceId(this,
                "chk_is_agree_proto", "id"));
        btn_back = (Button) findViewById(AppConfig.resourceId(this,
                "btn_back", "id"));
        btn_phone_regist = (Button) findViewById(AppConfig.resourceId(this,
                "btn_phone_regist", "id"));
        wechat_login_btn = (Button) findViewById(AppConfig.resourceId(this,
                "wechat_login_btn", "id"));
        taptap_login_btn = (Button) findViewById(AppConfig.resourceId(this,
                "taptap_login_btn", "id"));
        iv_reflash.setOnClickListener(this);
        password_show.setOnClickListener(this);
        btn_regist.setOnClickListener(this);
        ed_username.setOnClickListener(this);
        ed_pwd.setOnClickListener(this);
        iv_agree.setOnClickListener(this);
        tv_privacy_proto.setOnClickListener(this);
        tv_privacy_child.setOnClickListener(this);
        btn_phone_regist.setOnClickListener(this);
        wechat_login_btn.setOnClickListener(this);
        taptap_login_btn.setOnClickListener(this);
        chk_is_agree_proto.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        // Any positive cached value counts as consent and shows the box checked; otherwise isagree
        // keeps its default of false.
        if (HySdkLocalCache.getIsAgreeUserProto() > 0) {
            isagree = true;
            chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier(
                    "hysdk_new_ckbox_on", "drawable", getPackageName()));
        }

        if(!WechatSdkManager.isShowWechat()){
            wechat_login_btn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The id is resolved again by name on each click; the branches cannot overlap because each
        // compares against a different name.
        if (v.getId() == AppConfig.resourceId(this, "iv_reflash_frg", "id")) {
            rdUserName();
        } else if (v.getId() == AppConfig.resourceId(this, "password_show", "id")) {
            // Switches between visible-password and password input types and swaps the eye icon to
            // match the new state.
            if(!eye_ischeck){
            	eye_ischeck = true;
            	ed_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            	password_show.setBackgroundResource(getResources().getIdentifier(
                        "hysdk_new_eyes_show", "drawable", getPackageName()));
            }else{
            	eye_ischeck = false;
            	ed_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            	password_show.setBackgroundResource(getResources().getIdentifier(
                        "hysdk_new_eyes_hide", "drawable", getPackageName()));
            }
        } else if (v.getId() == AppConfig.resourceId(this, "btn_regist", "id")) {
            // Consent is written as 1 before the gap check, so even a throttled attempt records
            // it.
            if(isagree){
            	HySdkLocalCache.saveIsAgreeUserProto(1);
            	thisTime = Utils.getCreeentTimeMillis();
                // Registration starts only when thisTime exceeds lastTime by more than 10 in the
                // units Utils.getCreeentTimeMillis returns; lastTime moves only when a reply
                // reaches onSuccess. Example: lastTime 5000 and thisTime 5008 gives the
                // too-frequent message, while thisTime 5011 calls register.
                if(thisTime - lastTime>10){
                    register();
                }else{
                    showMsg("你的注册操作过于频繁，请稍后再试。");
                }
            }else{
                // 同意协议否则不给点击注册按钮
                showMsg("请认真阅读并同意示例科技条款");
                // Agreeing in this dialog sets the flag, stores 1 and checks the box, but does not
                // start registration, so the user must tap register again.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("温馨提示");
                builder.setMessage("请认真阅读并同意用户协议");
                builder.setPositiveButton("同意协议",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                HySdkLocalCache.saveIsAgreeUserProto(1);
                                isagree = true;
                                chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier(
                                        "hysdk_new_ckbox_on", "drawable", getPackageName()));
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                            }
                        });
                builder.create().show();
                // Ends onClick here so nothing below runs while the dialog is open.
                return;
            }
        } else if (v.getId() == AppConfig.resourceId(
                this, "tv_user_proto", "id")) {
            HYSdkManager.showUserProtoView();
        } else if (v.getId() == AppConfig.resourceId(
                this, "tv_privacy_proto", "id")) {
            HYSdkManager.showPrivacyAgreementView();
        } else if (v.getId() == AppConfig.resourceId(
                this, "tv_privacy_child", "id")) {
            HYSdkManager.showChildPrivacyProtoView();
        } else if (v.getId() == AppConfig.resourceId(
                this, "btn_phone_regist", "id")) {
            // The phone screen replaces this one; finish keeps the back key from returning here.
            HYSdkManager.showPhoneLoginActivity(this);
            finish();
        } else if (v.getId() == AppConfig.resourceId(
                this, "btn_back", "id")) {
            // Returns to LoginActivity with an empty bundle and closes this screen.
            Intent intent = new Intent(this, LoginActivity.class);// 切换User Activity
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
        else if (v.getId() == AppConfig.resourceId(this, "chk_is_agree_proto", "id")) {
            // Checking only sets the in-memory flag, with 1 stored later by the register tap or
            // dialog; unchecking writes 0 at once so the next init starts unchecked.
            if(!isagree){
                isagree = true;
                chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier(
                        "hysdk_new_ckbox_on", "drawable", getPackageName()));
            }else{
                isagree = false;
                // 纪录本地拉取用户协议为-0
                HySdkLocalCache.saveIsAgreeUserProto(0);
                chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier(
                        "hysdk_new_ckbox_off", "drawable", getPackageName()));
            }
        }else if(v.getId() == AppConfig.resourceId(this,"wechat_login_btn","id")){
            // Only retCode 1 forwards the code to the server; any other result is dropped without
            // a message.
            WechatSdkManager.wxLogin(new WechatLoginCallbackInterface() {
                @Override
                public void onWechatLoginResult(int retCode, String wxCode) {
                    if(retCode==1){
                        Log.e("LoginActivity,wxCode=",wxCode);
                        handleWXLoginSuc(wxCode);
                    }
                }
            });
        }else if(v.getId() == AppConfig.resourceId(this,"taptap_login_btn","id")){
            Log.d(TAG,"我这里是taptap登陆");
            // The TapTap result is forwarded whatever retCode is, with token, mac key and age
            // range.
            TapTapSdkManager.loginWithTapTap(new TapTapLoginCallbackInterface() {
                @Override
                public void onTapTapLoginResult(int retCode, String taptapToken, String taptapMackey, int ageRange) {
                    Log.e("注册 taptapCode=", retCode + "");
                    handleTapTapLoginSuc(taptapToken, taptapMackey, ageRange);
                }
            },this);
        }
    }

    /**
     * Validates, locks the screen, then starts an asynchronous request; UI work inside the
     * callbacks is posted through runOnUiThread.
     */
    private void register() {

        // Returning here leaves no loading view open, because it is created only after both checks
        // pass.
        if (!Utils.verifyUserName(ed_username.getText().toString())) {
            return;
        }
        if (!Utils.verifyPsw(ed_pwd.getText().toString())) {
            return;
        }

        // setCancelable(false) below keeps the back key from dismissing it, so cancelling goes
        // only through this listener, which cancels the running task.
        dialog = new LoadingLockView(this, AppConfig.resourceId(this,"Sj_MyDialog","style"), new LoadingLockView.DialogListener() {
            @Override
            public void onClick() {
                if (registerTask != null) {
                    registerTask.cancel(true);
                }
            }
        });

        dialog.show();
        dialog.setCancelable(false);
        // 接口
        final String curUserName = ed_username.getText().toString();
        final String curPsw = ed_pwd.getText().toString();
        registerTask = WebManager.startRegister(HySdkNormalRegActivity.this,
                curUserName, curPsw, new WebThreadListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        // Stamped on every reply that reaches onSuccess, accepted or rejected,
                        // which starts the gap checked in onClick.
                        lastTime = Utils.getCreeentTimeMillis();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        JSONObject object = (JSONObject) obj;
                        try {
                            // Code 1 means accepted; data.uid is the new account's id used when
                            // caching.
                            if (object != null && object.getInt("code") == 1) {
                                JSONObject objectdata = object.getJSONObject("data");
                                final String uid = objectdata.getString("uid");
                                runOnUiThread(new Runnable() { @Override public void run() {
                                // The save prompt cannot be cancelled, so one of its two buttons
                                // must be chosen; both cache the credentials, set last login type
                                // 1, report SDK_REG_SUC, open HySdkAutoLoginView and finish.
                                pdialog = new HySdkCustomDialog(HySdkNormalRegActivity.this,
                                        "是否将账号信息截图保存到系统相册");
                                pdialog.setCancelBtnTitle("取消");
                                pdialog.setCfmBtnTitle("保存");
                                pdialog.setCfmBtnListener(new HySdkCustomDialog.HySdkDiglogListener() {
                                    @Override
                                    public void onClick(View v, String value, String from) {
                                        // Captures the decor view; caching and navigation sit in
                                        // the second Runnable, so on this path they happen only
                                        // when GlobalScreenshot runs it.
                                        GlobalScreenshot cutscreen = new GlobalScreenshot(HySdkNormalRegActivity.this);
                                        cutscreen.takeScreenshot(getWindow().getDecorView(), new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        }, new Runnable() {
                                            @Override
                                            public void run() {
                                                Utils.showToast("注册账号成功");

                                                // Seconds since the epoch, stored as a string
                                                // timestamp.
                                                String timetemp = Long.toString(System.currentTimeMillis() / 1000);
                                                // uid, password and username are cached with the
                                                // timestamp; the other arguments are passed as empty
                                                // strings.
                                                HySdkLocalCache.savePreferenceData(uid, curPsw, "", "", curUserName, "", "", timetemp, curUserName);

                                                HySdkLocalCache.saveLastLoginType(1);
                                                HYSdkManager.sendSdkActionInfo("SDK_REG_SUC");
                                                Intent intent = new Intent(HySdkNormalRegActivity.this,
                                                        HySdkAutoLoginView.class);
                                                Bundle bundle = new Bundle();
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }, true, true);
                                        // The prompt closes right after the capture is started,
                                        // not after it completes.
                                        if (pdialog != null) {
                                            pdialog.dismiss();
                                        }
                                    }
                                });
                                pdialog.setCancelBtnListener(new HySdkCustomDialog.HySdkDiglogListener() {
                                    @Override
                                    public void onClick(View v, String value, String from) {
                                        String timetemp = Long.toString(System.currentTimeMillis() / 1000);
                                        HySdkLocalCache.savePreferenceData(uid, curPsw, "", "", curUserName, "", "", timetemp, curUserName);

                                        if (pdialog!=null){
                                            pdialog.dismiss();
                                        }
                                        Utils.showToast("注册账号成功");
                                        HySdkLocalCache.saveLastLoginType(1);
                                        HYSdkManager.sendSdkActionInfo("SDK_REG_SUC");
                                        Intent intent = new Intent(HySdkNormalRegActivity.this,
                                                HySdkAutoLoginView.class);
                                        Bundle bundle = new Bundle();
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                pdialog.setCancelable(false);
                                pdialog.show();
                                } });
                            } else {
                                // A rejected reply shows the server text, or a generic retry
                                // message when it is null or empty; a missing msg key makes
                                // getString throw, which the catch below only prints, so no toast
                                // appears.
                                String msg = object.getString("msg");
                                if (msg == null || msg.isEmpty()) {
                                    msg = "注册失败，请重试";
                                }

                                final String shown = msg;
                                runOnUiThread(new Runnable() { @Override public void run() {
                                Utils.showToast(shown);
                                } });
                            }
                        } catch (JSONException e) {
                            // Parse errors are only printed; the loading view was already
                            // dismissed above, so the screen is not left locked.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int statusCode) {
                        // Network failure: lastTime is not touched, so an immediate retry passes
                        // the gap check.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        runOnUiThread(new Runnable() { @Override public void run() {
                        Utils.showToast("网络连接失败，请检查您的网络连接");
                        } });
                    }
                });
    }

    /**
     * Builds a username of 2 uppercase letters then 6 digits and a password of 6 digits, writes
     * both into the fields and returns an empty string. Example: draws 3 and 10 give "DK", then
     * digits 4,8,2,9,1,5 give "DK482915"; the password may start with 0, as in "039271".
     */
    public String rdUserName() {
        Random rand = new SecureRandom();
        StringBuffer sb= new StringBuffer();
        for (int i = 0; i < 8; i++) {
            String str;
            if(i<2){
                int rn = rand.nextInt(26);
                // rn is 0 to 25, so substring(rn, rn + 1) stays within the 26 letters and yields
                // one character.
                str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(rn, rn + 1);
            }else{
                int rn = rand.nextInt(10);
                str = "0123456789".substring(rn, rn + 1);
            }
            sb.append(str);

        }
        renewuser = sb.toString();
        ed_username.setText(renewuser);
        // A fresh buffer keeps the password digits from being appended to the username.
        sb= new StringBuffer();
        for (int i = 0; i < 6; i++) {
            sb.append(rand.nextInt(10));
        }
        String renewpwd = sb.toString();
        ed_pwd.setText(renewpwd);
        return "";
    }

    /**
     * Both lifecycle overrides only defer to BaseActivity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Exchanges the WeChat code with the server. On code 1 it caches login type 3 plus uid, token,
     * user_name and a seconds timestamp, passes the data and msg to
     * HYSdkManager.handleLoginSuccess and finishes; on any other code it sets the global
     * AppConfig.userAge to 1 and isCertified to 0, then shows msg on the UI thread.
     */
    public void handleWXLoginSuc(String wxCode) {
        WebManager.startWechatLogin(wxCode, new WebThreadListener() {
            @Override
            public void onSuccess(Object obj) {
                Log.d("HySdkNormalRegActivity", "HySdkNormalRegActivity-login-onSuccess,obj="+obj);
                JSONObject object = (JSONObject) obj;
                try {
                    // code and msg are read before the null check; a missing key throws
                    // JSONException, which is only printed, so no message is shown.
                    int code = object.getInt("code");
                    String msg = object.getString("msg");
                    if (object != null && code== 1) {
                        JSONObject objectdata = object.getJSONObject("data");
                        HySdkLocalCache.saveLastLoginType(3);

                        String accessToken = objectdata.getString("token");
                        HySdkLocalCache.saveWechatLoginInfo(objectdata.getString("uid"), "",accessToken,objectdata.getString("user_name"),"","",Long.toString(System.currentTimeMillis() / 1000));
                        HYSdkManager.handleLoginSuccess(objectdata,msg);
                        finish();
                    } else {
                        AppConfig.userAge = 1;// 是否在年龄段内标识
                        AppConfig.isCertified = 0;// 是否实名标识
                        Log.d("HySdkNormalRegActivity","登录出错了");
                        runOnUiThread(new Runnable() { @Override public void run() {
                        Log.d("HySdkNormalRegActivity","FLAG_FAIL");
                        showMsg(msg);
                        } });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // No loading view is shown on this path, so the error handler only posts the localized
            // network error text.
            @Override
            public void onError(int statusCode) {
                runOnUiThread(new Runnable() { @Override public void run() {
                showMsg(HYSdkLangs.getStringByResId(R.string.hysdk_network_error));
                } });
            }
        });
    }

    /**
     * Same flow as the WeChat handler, but it caches login type 5 through saveTapTapLoginInfo and
     * sends ageRange to the server unchanged.
     */
    public void handleTapTapLoginSuc(String taptapToken, String taptapMackey, int ageRange) {
        WebManager.startTapTapLogin(taptapToken, taptapMackey, ageRange, new WebThreadListener() {
            @Override
            public void onSuccess(Object obj) {
                Log.d("HySdkNormalRegActivity", "HySdkNormalRegActivity-login-onSuccess,obj="+obj);
                JSONObject object = (JSONObject) obj;
                try {
                    // As in the WeChat handler, a missing code or msg key ends in the catch below
                    // without any message.
                    int code = object.getInt("code");
                    String msg = object.getString("msg");
                    if (object != null && code== 1) {
                        JSONObject objectdata = object.getJSONObject("data");
                        HySdkLocalCache.saveLastLoginType(5);

                        String accessToken = objectdata.getString("token");
                        HySdkLocalCache.saveTapTapLoginInfo(objectdata.getString("uid"), "",accessToken,objectdata.getString("user_name"),"","",Long.toString(System.currentTimeMillis() / 1000));
                        HYSdkManager.handleLoginSuccess(objectdata,msg);
                        finish();
                    } else {
                        AppConfig.userAge = 1;// 是否在年龄段内标识
                        AppConfig.isCertified = 0;// 是否实名标识
                        Log.d("HySdkNormalRegActivity","登录出错了");
                        runOnUiThread(new Runnable() { @Override public void run() {
                        Log.d("HySdkNormalRegActivity","FLAG_FAIL");
                        showMsg(msg);
                        } });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Shows the localized network error on the UI thread; nothing is cached and the screen
            // stays open for another try.
            @Override
            public void onError(int statusCode) {
                runOnUiThread(new Runnable() { @Override public void run() {
                showMsg(HYSdkLangs.getStringByResId(R.string.hysdk_network_error));
                } });
            }
        });
    }
}
