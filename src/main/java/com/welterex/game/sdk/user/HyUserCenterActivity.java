/*
 * Shows the user center: a label naming the current account and buttons for phone binding, account
 * management, logout and closing. init picks the label text from the last login type cached in
 * HySdkLocalCache. onClick routes each button to another activity or to HYSdkManager.
 */
package com.welterex.game.sdk.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class HyUserCenterActivity extends BaseActivity implements View.OnClickListener{
	private final static String TAG="HyUserCenterActivity";
	private Button closeBtn;//关闭按钮
	private Button accountManage,logoutBtn,bingPhoneBtn;
	private TextView accountLabel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppConfig.resourceId(this, "hysdk_user_center", "layout"));
		init();
	}
	
	@Override
	protected void onPause() {
	   super.onPause(); 

	}

	
	private void init(){
		Log.d("HyUserCenterActivity", "init()");
		accountLabel=(TextView) findViewById(AppConfig.resourceId(this, "accountLabel", "id"));
		bingPhoneBtn=(Button) findViewById(AppConfig.resourceId(this, "bingPhoneBtn", "id"));
		logoutBtn=(Button) findViewById(AppConfig.resourceId(this, "logoutBtn", "id"));
		accountManage=(Button) findViewById(AppConfig.resourceId(this, "accountManage", "id"));
		closeBtn=(Button) findViewById(AppConfig.resourceId(this, "closeBtn", "id"));

		bingPhoneBtn.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
		accountManage.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		
		// Types 1 and 2 show a masked phone number or the account name, 3 shows 微信 and 5 shows
		// TapTap; any other type leaves the label as the layout defines it.
		int loginType=HySdkLocalCache.getLastLoginType();
		if(loginType==1){
			String loginAcctName=HySdkLocalCache.getUserInfo(AppConfig.uid).get("loginAcctName").toString();
			// Mobile numbers keep the first three characters and everything from index 7 on, so
			// 12345678901 becomes 123****8901.
			if(Utils.isMobile(loginAcctName)){
				// 手机号中间四位隐藏
				StringBuffer accountBuffer = new StringBuffer();
        		String accountSub = accountBuffer.
        				append(loginAcctName.substring(0, 3)).
        				append("****").
        				append(loginAcctName.substring(7)).toString();
        		accountLabel.setText(accountSub);
			}else{
				accountLabel.setText(loginAcctName);
			}
		}else if(loginType==2){
			if(HySdkLocalCache.getPhoneAccountList(false)!=null){
				ArrayList phoneNameArray =HySdkLocalCache.getPhoneAccountList(true);
				HashMap userInfoMap = HySdkLocalCache.getPhoneUserInfo(phoneNameArray.get(0).toString());
				String phoneNumber =userInfoMap.get("phoneNum").toString();
				// The first cached phone account is shown only when its number is longer than 10
				// characters; otherwise the label is left unchanged.
				if(phoneNumber!=null&&phoneNumber.length()>10){
	    			StringBuffer accountBuffer = new StringBuffer();
	    			String accountSub = accountBuffer.
	    					append(phoneNumber.substring(0, 3)).
	    					append("****").
	    					append(phoneNumber.substring(7)).toString();
	    			accountLabel.setText(accountSub);
	    		}
			}
		}else if(loginType==3){
			accountLabel.setText("微信");
		}else if(loginType==5){
			accountLabel.setText("TapTap");
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==AppConfig.resourceId(this, "bingPhoneBtn", "id")){
			// AppConfig.isBindPhone picks between the screen showing an existing binding and the
			// one for binding a phone; either way this screen closes.
			if(AppConfig.isBindPhone)
			{
				Intent intent = new Intent(HyUserCenterActivity.this,HySdkShowBindPhoneActivity.class);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent(HyUserCenterActivity.this,HySdkBindPhoneActivity.class);
				startActivity(intent);
				finish();
			}
			
		}else if(v.getId()==AppConfig.resourceId(this, "logoutBtn", "id")){
			// Logout goes through HYSdkManager, then the center closes.
			HYSdkManager.logout();
			finish();
		}else if(v.getId()==AppConfig.resourceId(this, "accountManage", "id")){
			// Account management opens on top without finishing this activity, so going back
			// returns to the center.
			Intent intent = new Intent(HyUserCenterActivity.this,HySdkAccountManageActivity.class);
			startActivity(intent);
		}else if(v.getId()==AppConfig.resourceId(this, "closeBtn", "id")){

			finish();
			
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
