/*
 * Lets the signed-in user change their password: the screen shows the current account read-only
 * and masked, takes the old and new password, and sends both to the server. onCreate inflates the
 * layout and calls init. init binds the views, masks both password fields and fills the account
 * field from the local cache according to the last login type. onClick handles the two eye
 * toggles, cancel and confirm. Confirm sends the change through WebManager; on server code 1 it
 * stores the returned token in AppConfig and rewrites the cached login record with the new
 * password.
 */
package com.welterex.game.sdk.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class HySdkResetPswActivity extends BaseActivity implements View.OnClickListener{

	
	private Button cancel_btn;//取消
	private Button cfm_btn;//确认修改
	
	private ImageView password_show;//密码眼睛
	private ImageView new_password_show;//新密码眼睛;
	
	private EditText userNameEdit;//账号
	private EditText oldPwdEdit;//旧密码框
	private EditText newPwdEdit;//新密码框

	
	/**
	 * Tracks whether the old-password field shows plain text; onClick flips it together with the
	 * input type and the eye icon, so the three must change in step.
	 */
	private boolean eye_ischeck = false;//密码眼睛
	private boolean new_psw_eye_ischeck = false;//新密码眼睛
	
	/**
	 * onCreate fills curUserName and oldPwd from the cur_account and cur_pwd extras. The confirm
	 * branch of onClick then overwrites curUserName with AppConfig.userName and oldPwd with the
	 * old-password field before sending.
	 */
	private String curUserName;//账号
	private String oldPwd;//旧密码
	private String newPwd;//新密码

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The layout and every view ID are looked up with AppConfig.resourceId from a name and
    	// resource type rather than R constants. onClick compares view IDs against the same names,
    	// so a renamed ID must change in both places.
    	setContentView(AppConfig.resourceId(this, "hysdk_change_psw_activity", "layout"));
    	Intent intent = getIntent();
    	curUserName =intent.getStringExtra("cur_account");
    	oldPwd =intent.getStringExtra("cur_pwd");
    	init();
    }
	
	
	private void init(){
		cancel_btn = (Button) findViewById(AppConfig.resourceId(this, "cancel_btn", "id"));
		cfm_btn = (Button) findViewById(AppConfig.resourceId(this, "cfm_change_btn", "id"));
		
		password_show = (ImageView) findViewById(AppConfig.resourceId(this, "password_show", "id"));
		new_password_show = (ImageView) findViewById(AppConfig.resourceId(this, "new_password_show", "id"));
		oldPwdEdit =(EditText) findViewById(AppConfig.resourceId(this, "edit_old_psw", "id"));
		newPwdEdit =(EditText) findViewById(AppConfig.resourceId(this, "edit_new_pwd", "id"));
		userNameEdit =(EditText) findViewById(AppConfig.resourceId(this, "edit_user", "id"));
		// Touch can no longer focus the account field, so it serves as a display of the masked
		// account rather than an input.
		userNameEdit.setFocusableInTouchMode(false);
		
		// Both password fields start masked, matching the initial false state of eye_ischeck and
		// new_psw_eye_ischeck.
		oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
    	newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		cancel_btn.setOnClickListener(this);
		password_show.setOnClickListener(this);
		new_password_show.setOnClickListener(this);
		cfm_btn.setOnClickListener(this);
		
		// Type 1 reads the record keyed by AppConfig.uid and type 2 the first entry of the cached
		// phone account list; any other type leaves the account field empty.
		int loginType = HySdkLocalCache.getLastLoginType();
		if(loginType==1){
			HashMap userInfoMap = HySdkLocalCache.getUserInfo(AppConfig.uid);
			String account = userInfoMap.get("loginAcctName").toString();
			String passwdDecoder = userInfoMap.get("pwd").toString();
			// Masking keeps the first three characters and everything from index 7 on, so an
			// 11-digit value 12345678901 shows as 123****8901; substring(7) needs at least 7
			// characters.
			if(Utils.isMobile(account)){
				// 手机号中间四位隐藏
				StringBuffer accountBuffer = new StringBuffer();
        		String accountSub = accountBuffer.
        				append(account.substring(0, 3)).
        				append("****").
        				append(account.substring(7)).toString();
        		userNameEdit.setText(accountSub);
			}else{
				userNameEdit.setText(account);
			}
		}else if(loginType==2){
			// Runs only when the phone list is not null, and fills the field only when the stored
			// number has more than 10 characters; otherwise the field stays blank.
			if(HySdkLocalCache.getPhoneAccountList(false)!=null){
				ArrayList phoneNameArray =HySdkLocalCache.getPhoneAccountList(true);
				HashMap userInfoMap = HySdkLocalCache.getPhoneUserInfo(phoneNameArray.get(0).toString());
				String account = userInfoMap.get("phoneNum").toString();
				if(account!=null&&account.length()>10){
	    			StringBuffer accountBuffer = new StringBuffer();
	    			String accountSub = accountBuffer.
	    					append(account.substring(0, 3)).
	    					append("****").
	    					append(account.substring(7)).toString();
	    			userNameEdit.setText(accountSub);
	    		}
			}
		}
		
	}
	


	@Override
	public void onClick(View v) {
		if(v.getId()==AppConfig.resourceId(this, "cancel_btn", "id")){
			finish();
		}else if(v.getId()==AppConfig.resourceId(this, "password_show", "id")){
			if(!eye_ischeck){
				eye_ischeck =true;
				oldPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
				password_show.setBackgroundResource(getResources().getIdentifier("hysdk_new_eyes_show", "drawable", getPackageName()));
			}else{
				eye_ischeck = false;
				oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				password_show.setBackgroundResource(getResources().getIdentifier("hysdk_new_eyes_hide", "drawable", getPackageName()));
			}
		}else if(v.getId()==AppConfig.resourceId(this, "new_password_show", "id")){
			if(!new_psw_eye_ischeck){
				new_psw_eye_ischeck =true;
				newPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
				new_password_show.setBackgroundResource(getResources().getIdentifier("hysdk_new_eyes_show", "drawable", getPackageName()));
			}else{
				new_psw_eye_ischeck = false;
				newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				new_password_show.setBackgroundResource(getResources().getIdentifier("hysdk_new_eyes_hide", "drawable", getPackageName()));
			}
		}else if(v.getId()==AppConfig.resourceId(this, "cfm_change_btn", "id")){
			// The request uses AppConfig.userName as the account, not the masked text shown in the
			// field.
			curUserName = AppConfig.userName;
			oldPwd = oldPwdEdit.getText().toString();
			newPwd = newPwdEdit.getText().toString();
		    // An empty account shows a toast and sends nothing; a new password that
		    // Utils.verifyPsw rejects also stops here without a request.
		    if(curUserName==null||curUserName.length()==0){
	        	Utils.showToast("账号名不能为空");
	        }else if(!Utils.verifyPsw(newPwd)){
	        }else{
	        	WebManager.startChangePassword(this, curUserName, oldPwd, newPwd, new WebThreadListener(){
					@Override
					public void onSuccess(Object obj) {
						try {
							JSONObject accountJson =(JSONObject)obj;
							String msg = accountJson.getString("msg");
						int code = accountJson.getInt("code");
							// Only code 1 counts as success: data.token replaces AppConfig.token
							// before the cache is rewritten, so later requests carry the new
							// token.
							if(code==1){
								JSONObject data = accountJson.getJSONObject("data");
								String token = data.getString("token");
								AppConfig.token=token;
								// 用新密码和新token更新本地缓存
								int loginType = HySdkLocalCache.getLastLoginType();
								if(loginType==1){
									// Each stored field is read back and saved again unchanged,
									// apart from the password, the token and the timestamp. The
									// timestamp is in seconds, e.g. 12345678 ms becomes "12345". A
									// missing key throws, and the catch block ends the callback
									// before any toast or finish.
									HashMap userInfoMap = HySdkLocalCache.getUserInfo(AppConfig.uid);
									String phoneNum = userInfoMap.get("phoneNum").toString();
									String accountEncoder = userInfoMap.get("account").toString();
									String userName = userInfoMap.get("userName").toString();
									String nowdate = Long.toString(System.currentTimeMillis() / 1000);//当前时间
									String mnumber = userInfoMap.get("loginType").toString();
									String mnickName = userInfoMap.get("mnickName").toString();
									String loginAcctName = userInfoMap.get("loginAcctName").toString();
									HySdkLocalCache.savePreferenceData(accountEncoder, newPwd, phoneNum, token, userName,mnumber,mnickName,nowdate,loginAcctName);
								}else if(loginType==2){
									if(HySdkLocalCache.getPhoneAccountList(false)!=null){
										ArrayList phoneNameArray =HySdkLocalCache.getPhoneAccountList(true);
										// Type 2 updates the first entry of the phone account
										// list, the same entry init displayed.
										HashMap userInfoMap = HySdkLocalCache.getPhoneUserInfo(phoneNameArray.get(0).toString());
										String phoneNum = userInfoMap.get("phoneNum").toString();
										String accountEncoder = userInfoMap.get("account").toString();
										String userName = userInfoMap.get("userName").toString();
										String nowdate = Long.toString(System.currentTimeMillis() / 1000);//当前时间
										String mnumber = userInfoMap.get("loginType").toString();
										String mnickName = userInfoMap.get("mnickName").toString();
										HySdkLocalCache.savePhoneLoginPreferenceData(phoneNum, accountEncoder, newPwd, token, userName,mnumber,mnickName,nowdate);
									}
								}								
								// The toast and finish are posted with runOnUiThread so they run
								// on the main thread whichever thread delivers onSuccess. The
								// screen closes only on success; any other code just shows the
								// server's msg and keeps the form open.
								runOnUiThread(new Runnable() { @Override public void run() {
	     						Utils.showToast(msg);
	     						finish();
								} });
							}else{
								runOnUiThread(new Runnable() { @Override public void run() {
								Utils.showToast(msg);
								} });
							}
						
							
						} catch (Exception e) {
						}
					}

					@Override
					public void onError(int statusCode) {
						
					}

					
				});
	        }
		}
	}


	
}
