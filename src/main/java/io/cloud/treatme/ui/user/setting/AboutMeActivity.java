/*
 * Shows a titled screen whose WebView loads the root page of the address that
 * NetworkProperties.server gives for the sample host, with JavaScript turned on for that WebView.
 */
package io.cloud.treatme.ui.user.setting;

import android.webkit.WebView;

import io.cloud.treatme.R;
import io.cloud.treatme.prop.NetworkProperties;
import io.cloud.treatme.ui.BaseActivity;

public class AboutMeActivity extends BaseActivity {
	private WebView webview;

	@Override
	protected void setupUi() {
		setContentView(R.layout.activity_about);
		doSetTitle(R.id.about_title_include, "关于我们");
		webview = (WebView) findViewById(R.id.about_webview);
	}

	@Override
	protected void setupData() {
		webview.loadUrl(NetworkProperties.server("http://m.sampleco.example") + "/");
		webview.getSettings().setJavaScriptEnabled(true);
	}

}
