/*
 * Shows the page that the starting intent names: titleStr sets the title, webUrl is loaded, and
 * the close button finishes the screen. JavaScript is on. The plain WebViewClient keeps link
 * navigation inside this view instead of handing it to a browser.
 */
package com.welterex.game.sdk.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welterex.game.sdk.config.AppConfig;

/**
 * A web page of the SDK (agreements, account cancellation) with its title and a close button.
 * With isAddCloseListens the page may close the screen through window.hysdk.close().
 */
public class SdkCommlWebView extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppConfig.resourceId(this, "hysdk_web", "layout"));
        ((TextView) findViewById(AppConfig.resourceId(this, "title", "id"))).setText(getIntent().getStringExtra("titleStr"));
        findViewById(AppConfig.resourceId(this, "closeBtn", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(AppConfig.resourceId(this, "webview", "id"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (getIntent().getBooleanExtra("isAddCloseListens", false)) {
            // The bridge is added before loadUrl so the page sees it from the first load. Only
            // methods marked @JavascriptInterface, here just close, can be called from the page.
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void close() {
                    finish();
                }
            }, "hysdk");
        }
        webView.loadUrl(getIntent().getStringExtra("webUrl"));
    }
}
