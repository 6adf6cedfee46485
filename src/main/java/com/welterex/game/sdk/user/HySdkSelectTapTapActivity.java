/*
 * Shows the TapTap sign-in choice with a user-agreement checkbox and links to registration and
 * phone login. TapTap login starts only when isagree is true. Agreement is saved through
 * HySdkLocalCache and restored in init; the user can give it with the checkbox or with the dialog
 * shown when login is tapped without it. A TapTap result goes to handleTapTapLoginSuc, which sends
 * the access token and kid to the server via WebManager.startTapTapLogin. On success it caches the
 * returned account as login type 5 and hands the data to HYSdkManager.handleLoginSuccess.
 */
package com.welterex.game.sdk.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welterex.game.sdk.R;
import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.common.HYSdkLangs;
import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;

import org.json.JSONException;
import org.json.JSONObject;

public class HySdkSelectTapTapActivity extends BaseActivity implements View.OnClickListener{
	private final static String TAG="HySdkTapTapActivity";
	private Button btn_hysdk_regist,btn_phone_login;//注册新账号，手机登陆
	private Button login_taptap_btn; //TapTap登陆按钮
	private Button closeBtn;//关闭按钮
	private TextView iv_agree,tv_privacy_proto;//用户协议，隐私协议
	private Button hysdk_open_reg_view_btn;
	private ImageView chk_is_agree_proto ;//选择框
	
	private boolean eye_ischeck = true;
	/**
	 * Mirrors the stored agreement flag: true when HySdkLocalCache.getIsAgreeUserProto() is above
	 * 0. The checkbox and the dialog always write this flag and the cache together.
	 */
	private boolean isagree=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppConfig.resourceId(this, "hysdk_select_taptap_activity", "layout"));
		setContentView(AppConfig.resourceId(this, "hysdk_select_taptap_activity", "layout"));
		init();
	}
	
	@Override
	protected void onPause() {
	   super.onPause(); 

	}

	
	private void init(){
		Log.d("HySdkTapTapActivity", "init()");
		login_taptap_btn=(Button) findViewById(AppConfig.resourceId(this, "login_taptap_btn", "id"));
		hysdk_open_reg_view_btn=(Button) findViewById(AppConfig.resourceId(this, "hysdk_open_reg_view_btn", "id"));
		closeBtn=(Button) findViewById(AppConfig.resourceId(this, "closeBtn", "id"));
		btn_phone_login=(Button) findViewById(AppConfig.resourceId(this, "btn_phone_login", "id"));
		btn_hysdk_regist=(Button) findViewById(AppConfig.resourceId(this, "btn_hysdk_regist", "id"));
		iv_agree=(TextView) findViewById(AppConfig.resourceId(this, "tv_user_proto", "id"));
		tv_privacy_proto=(TextView) findViewById(AppConfig.resourceId(this, "tv_privacy_proto", "id"));
		chk_is_agree_proto =(ImageView) findViewById(AppConfig.resourceId(this, "chk_is_agree_proto", "id"));
		// Only the checked state is set here; when no agreement was saved, the checkbox keeps the
		// layout's own background.
		if(HySdkLocalCache.getIsAgreeUserProto()>0){
			isagree = true;
			chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_on", "drawable", getPackageName()));
		}

		
		login_taptap_btn.setOnClickListener(this);
		hysdk_open_reg_view_btn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		chk_is_agree_proto.setOnClickListener(this);
		iv_agree.setOnClickListener(this);
		tv_privacy_proto.setOnClickListener(this);
		btn_phone_login.setOnClickListener(this);
		btn_hysdk_regist.setOnClickListener(this);
		// When AppConfig.isHideHYAccount is set, the phone login and account registration buttons
		// are hidden and the rest stay visible.
		if(AppConfig.isHideHYAccount){
			btn_phone_login.setVisibility(View.GONE);
			btn_hysdk_regist.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==AppConfig.resourceId(this, "login_taptap_btn", "id")){
			if(isagree){
				// taptapCode is only logged and handleTapTapLoginSuc runs for every callback; kid
				// carries the value the interface documents as the mac key.
				TapTapSdkManager.loginWithTapTap(new TapTapLoginCallbackInterface() {
					@Override
					public void onTapTapLoginResult(int taptapCode,String accessToken,String kid, int  loginAgeRange) {
						Log.e("登陆 taptapCode=",""+taptapCode);
						handleTapTapLoginSuc(accessToken,kid,loginAgeRange);
					}
				}, this);
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle("温馨提示");
		        builder.setMessage("请认真阅读并同意用户协议");
		        // Accepting stores the agreement and ticks the checkbox but does not start login;
		        // the user has to tap the TapTap button again.
		        builder.setPositiveButton("同意协议", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	HySdkLocalCache.saveIsAgreeUserProto(1);
						isagree=true;
						chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_on", "drawable", getPackageName()));
		                dialog.dismiss();
		            }
		        });
		        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
		            	dialog.dismiss();
					 }
				});
		        builder.create().show();
			}
			
		}else if(v.getId()==AppConfig.resourceId(this, "hysdk_open_reg_view_btn", "id")){
			// This button and btn_hysdk_regist both open the registration view through
			// HYSdkManager and close this screen.
			HYSdkManager.showRegView();
			finish();
		}else if(v.getId()==AppConfig.resourceId(this, "closeBtn", "id")){
			finish();
		}else if(v.getId()==AppConfig.resourceId(this, "chk_is_agree_proto", "id")){
			// Each tap flips the flag and saves 1 or 0, so the choice is there the next time init
			// reads it.
			if(!isagree){
				isagree =true;
				HySdkLocalCache.saveIsAgreeUserProto(1);
				chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_on", "drawable", getPackageName()));
			}else{
				isagree = false;
				HySdkLocalCache.saveIsAgreeUserProto(0);
				chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_off", "drawable", getPackageName()));
			}
		}else if(v.getId()==AppConfig.resourceId(this, "tv_user_proto", "id")){
			HYSdkManager.showUserProtoView();
		}else if(v.getId()==AppConfig.resourceId(this, "tv_privacy_proto", "id")){
			HYSdkManager.showPrivacyAgreementView();
		}else if(v.getId()==AppConfig.resourceId(this, "btn_phone_login", "id")){
			// Phone login replaces this screen: HYSdkManager starts the new activity and this one
			// finishes.
			HYSdkManager.showPhoneLoginActivity(this);
			finish();
		}else if(v.getId()==AppConfig.resourceId(this, "btn_hysdk_regist", "id")){
			HYSdkManager.showRegView();
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	//TapTap登陆成功
	public void handleTapTapLoginSuc(String accessToken,String kid, int  loginAgeRange){
		// Server code 1 means success. Any other code sets AppConfig.userAge to 1 and isCertified
		// to 0 and shows the server's msg on the main thread.
		WebManager.startTapTapLogin(accessToken, kid,loginAgeRange,new WebThreadListener(){
			@Override
			public void onSuccess(Object obj) {
				Log.d("HySdkPhoneLoginActivity", "HySdkPhoneLoginActivity-login-onSuccess,obj="+obj);
				JSONObject accountJson = (JSONObject)obj;
				try {
					int code = accountJson.getInt("code");
					String msg = accountJson.getString("msg");
					if(accountJson!=null && code==1){
	    				JSONObject data = accountJson.getJSONObject("data");

						// Login type 5 is what HyUserCenterActivity later shows as TapTap.
						HySdkLocalCache.saveLastLoginType(5);
						String uid = data.getString("uid");//登陆接口用户uid
						String wxToken = data.getString("token");
						String userName = data.getString("user_name");
						// TapTap accounts have no local account name or password, so empty strings
						// are cached in their place, along with the server token and a timestamp
						// in seconds.
						String accountEncoder = "";
						String pwdEncoder= "";

						String nowdate = Long.toString(System.currentTimeMillis() / 1000);//当前时间
						HySdkLocalCache.saveTapTapLoginInfo(uid, accountEncoder, wxToken, userName, pwdEncoder, "",nowdate);
						// Caching happens before HYSdkManager.handleLoginSuccess receives the data
						// and message, and only then does this screen close.
						HYSdkManager.handleLoginSuccess(data,msg);
						finish();
	    			}else{
	    				AppConfig.userAge=1;
						AppConfig.isCertified=0;
						Log.d("HySdkTapTapActivity", "登录出错了");
						runOnUiThread(new Runnable() { @Override public void run() {
						Log.d("HySdkTapTapActivity", "FLAG_FAIL");
						showMsg(msg);
						} });
	    			}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int statusCode) {
				// Transport failures ignore statusCode and show the localized network-error string
				// on the main thread.
				runOnUiThread(new Runnable() { @Override public void run() {
				HySdkSelectTapTapActivity.this.showMsg(HYSdkLangs.getStringByResId(R.string.hysdk_network_error));
				} });
			}
		});
	}
	
	
}
