/*
 * Shows a web checkout page for one order. onCreate reads the order from the intent extra and
 * appends the login state held in AppConfig and every order field as query parameters to the pay
 * address. It loads the result in a JavaScript-enabled WebView. The close button only finishes the
 * activity.
 */
package com.welterex.game.sdk.pay;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.web.WebCfg;

/**
 * The pay page for the order in extra "sj_pay_info"; closing it returns to the game, which
 * started it with HYSdkManager.PAY_RESULT_CODE.
 */
public class HYSdkPayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are looked up by name at run time through AppConfig.resourceId, not through
        // generated R ids.
        setContentView(AppConfig.resourceId(this, "hysdk_web", "layout"));
        ((TextView) findViewById(AppConfig.resourceId(this, "title", "id"))).setText("支付");
        findViewById(AppConfig.resourceId(this, "closeBtn", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The order is expected under this key; the URL building below reads its getters directly.
        HYSdkPayInfo info = getIntent().getParcelableExtra("sj_pay_info");
        // Uri.Builder percent-encodes each value, so product names and notify URLs containing
        // spaces or symbols reach the page intact. The empty-string concatenation turns the
        // numeric game id into text.
        String url = Uri.parse(WebCfg.WEB_PAY + WebCfg.ACTION_PAY).buildUpon()
                .appendQueryParameter("game_id", "" + AppConfig.gameId)
                .appendQueryParameter("uid", AppConfig.uid)
                .appendQueryParameter("token", AppConfig.token)
                .appendQueryParameter("cp_order_id", info.getCpOrderId())
                .appendQueryParameter("amount", info.getAmount())
                .appendQueryParameter("product_id", info.getProductId())
                .appendQueryParameter("product_name", info.getProductName())
                .appendQueryParameter("role_level", info.getRoleLev())
                .appendQueryParameter("platform_id", info.getCpPlatformId())
                .appendQueryParameter("notify_url", info.getNotifyUrl())
                .appendQueryParameter("extra_info", info.getExtraInfo())
                .appendQueryParameter("sign", info.getSign()).build().toString();
        WebView webView = findViewById(AppConfig.resourceId(this, "webview", "id"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links and redirects inside this WebView instead of handing
        // them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
