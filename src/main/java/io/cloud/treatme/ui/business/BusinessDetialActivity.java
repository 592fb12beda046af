/*
 * Shows a merchant information page in a WebView, reusing the about screen's layout under a
 * merchant-information title. The page address is fixed in setupData, so every launch through
 * startBusinessDetial, which passes no merchant data, shows the same page.
 */
package io.cloud.treatme.ui.business;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import io.cloud.treatme.R;
import io.cloud.treatme.ui.BaseActivity;

public class BusinessDetialActivity extends BaseActivity {

    private WebView webview;

    @Override
    protected void setupUi() {
        setContentView(R.layout.activity_about);
        doSetTitle(R.id.about_title_include, "商家信息");
        webview = (WebView) findViewById(R.id.about_webview);
    }

    @Override
    protected void setupData() {
        WebSettings webSettings = webview.getSettings();
        // Overview mode with a wide viewport scales the page to fit the screen width; zoom is
        // turned off and JavaScript is enabled for the page.
        webSettings. setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings. setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webview.loadUrl("http://m.dianping.com/shop/21651344");
    }

    public static void startBusinessDetial(Context c){
        Intent intent = new Intent(c, BusinessDetialActivity.class);
        c.startActivity(intent);
    }
}
