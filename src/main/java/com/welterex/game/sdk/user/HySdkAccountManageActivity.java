/*
 * Shows the signed-in account, labelled according to the last login type stored in the local
 * cache, with buttons to change the password, open the account cancellation agreement, or close
 * the screen. init fills the label once when the activity is created, and onClick sends each
 * button to its action by comparing view ids resolved through AppConfig. Mobile numbers are partly
 * masked before they are shown.
 */
package com.welterex.game.sdk.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welterex.game.sdk.R;
import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.SdkCommlWebView;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.WebCfg;

public class HySdkAccountManageActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "HySdkAccountManageActivity";
    private TextView accountLabel;
    private Button changePswBtn,cancelAccount,closeBtn;

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
// The layout is set through R, while the views inside it are found by name through
// AppConfig.resourceId.
setContentView(R.layout.hysdk_user_account_manage);
      init();
    }

    private void init() {
        accountLabel = findViewById(AppConfig.resourceId(this,"accountLabel","id"));
        changePswBtn = findViewById(AppConfig.resourceId(this,"changePswBtn","id"));
        cancelAccount = findViewById(AppConfig.resourceId(this,"cancelAccount","id"));
        closeBtn = findViewById(AppConfig.resourceId(this,"closeBtn","id"));
        changePswBtn.setOnClickListener(this);
        cancelAccount.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        // Type 1 shows the stored login account name, type 2 the first phone account, and types 3
        // and 5 a fixed platform label; any other type leaves the label as the layout defines it.
        int lastType = HySdkLocalCache.getLastLoginType();
        if (lastType == 1) {
            String accountName = HySdkLocalCache.getUserInfo(AppConfig.uid).get("loginAcctName").toString();
            if (Utils.isMobile(accountName)) {
                // The middle four digits are replaced, e.g. 12345678901 becomes 123****8901.
                String mobile = accountName.substring(0, 3)+"****"+accountName.substring(7);
                accountLabel.setText(mobile);
            }else {
                accountLabel.setText(accountName);
            }
        }else if (lastType ==2) {
            if (HySdkLocalCache.getPhoneAccountList(false) != null){
                // The list is read with false for the null check and again with true for the
                // entry, and the first entry is used as the key.
                String accName = HySdkLocalCache.getPhoneUserInfo(HySdkLocalCache.getPhoneAccountList(true).get(0).toString())
                        .get("phoneNum").toString();
                if (accName != null ) {
                    // Numbers of 10 characters or fewer are not shown at all, and the label keeps
                    // its layout text.
                    if(accName.length()>10){
                    String mobile = accName.substring(0, 3)+"****"+accName.substring(7);
                    accountLabel.setText(mobile);
                    }
                }
            }

        }else if (lastType ==3) {
            accountLabel.setText("微信");
        } else if (lastType ==5) {
            accountLabel.setText("TapTap");
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppConfig.resourceId(this,"changePswBtn","id")){
            Intent intent  = new Intent(this, HySdkResetPswActivity.class);
            // The current account name and password are handed to the reset screen as extras.
            intent.putExtra("cur_account",AppConfig.userName);
            intent.putExtra("cur_pwd",AppConfig.password);
            startActivity(intent);
        } else if (v.getId() == AppConfig.resourceId(this, "cancelAccount", "id")){
            // The uid and game id are added as query parameters, so the page opens for the
            // signed-in account and this game.
            String cancelUrl = WebCfg.CANEL_PROTOCOL_URL + "?uid="+AppConfig.uid + "&game_id=" + AppConfig.gameId;
            // The web view is started from the context HYSdkManager keeps, not from this activity.
            Intent intent = new Intent(HYSdkManager.getIniContext(), SdkCommlWebView.class);
            intent.putExtra("webUrl", cancelUrl);
            intent.putExtra("titleStr", "注销协议");
            intent.putExtra("isAddCloseListens",true);
            HYSdkManager.getIniContext().startActivity(intent);
        } else if (v.getId() == AppConfig.resourceId(this, "closeBtn", "id")){
            finish();
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
