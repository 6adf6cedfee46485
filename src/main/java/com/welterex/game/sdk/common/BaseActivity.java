package com.welterex.game.sdk.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.welterex.game.sdk.config.AppConfig;

/**
 * The SDK screens' base: the game's orientation, the screen fit and the light or dark theme
 * ("black") that the game set.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme("black".equals(AppConfig.hysdk_theme_type) ? android.R.style.Theme_Material_NoActionBar
                : android.R.style.Theme_Material_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(AppConfig.ISPORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (AppConfig.AUTOSIZE != null) {
            AppConfig.AUTOSIZE.apply(this);
        }
    }

    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** True, after a message, when the account or the password is empty. */
    public boolean verfy(EditText user, EditText pwd) {
        if (user.getText().toString().isEmpty()) {
            showMsg("账号不能为空");
            return true;
        }
        if (pwd.getText().toString().isEmpty()) {
            showMsg("密码不能为空");
            return true;
        }
        return false;
    }
}
