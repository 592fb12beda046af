/*
 * Shows a web page in a WebView under a title bar, both taken from intent extras written by the
 * two startWebViewActivity helpers. With no positive height extra, a loading dialog stays up until
 * the page finishes. With one, the view is moved up by that many pixels and no dialog is shown. An
 * empty URL loads nothing.
 */
package io.cloud.treatme.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import io.cloud.treatme.R;
import io.cloud.treatme.ui.BaseActivity;

public class ShowWebviewActivity extends BaseActivity {

    private WebView webview;
    private ProgressNetowrk progress;


    @Override
    protected void setupUi() {
        setContentView(R.layout.activity_webview);
        webview = (WebView) findViewById(R.id.show_view_webview);
    }

    @Override
    protected void setupData() {
        String title = getIntent().getStringExtra("web_view_title_key");
        if (!TextUtils.isEmpty(title)) {
            doSetTitle(R.id.show_view_title_include, title);
        } else {
            doSetTitle(R.id.show_view_title_include, "");
        }
        String url = getIntent().getStringExtra("web_view_url_key");
        if (!TextUtils.isEmpty(url)) {
            webview.loadUrl(url);
            webview.getSettings().setJavaScriptEnabled(true);

            // A missing extra reads as 0, so the helper without a height always takes the dialog
            // branch.
            int height = getIntent().getIntExtra("web_view_height", 0);
            if (height > 0) {
                // shift the web view up by the given height
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webview.getLayoutParams();
                // Lowering the top margin by height pixels moves the view up. The cast needs the
                // WebView's parent to be a RelativeLayout.
                params.topMargin -= height;
                webview.setLayoutParams(params);
            } else {
                // show a loading dialog until the page has finished loading
                progress = new ProgressNetowrk(mContext, 0);
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // The dialog closes when the first page finishes; later page loads call
                        // dismiss again on the closed dialog.
                        progress.dismiss();
                    }
                });
            }
        }
    }

    /**
     * The extra keys written here must match those read in setupData.
     */
    public static void startWebViewActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, ShowWebviewActivity.class);
        intent.putExtra("web_view_url_key", url);
        intent.putExtra("web_view_title_key", title);
        context.startActivity(intent);
    }

    public static void startWebViewActivity(Context context, String url, String title, int heigh) {
        Intent intent = new Intent(context, ShowWebviewActivity.class);
        intent.putExtra("web_view_url_key", url);
        intent.putExtra("web_view_title_key", title);
        intent.putExtra("web_view_height", heigh);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A page still loading leaves its dialog showing; it goes with the screen.
        if (progress != null) {
            progress.dismiss();
        }
        if (webview != null) {
            webview.destroy();
        }
    }
}
