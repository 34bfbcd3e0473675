/*
 * Shows a page in a WebView under a toolbar whose title is rendered from HTML markup. start passes
 * the title and URL as intent extras, and onCreate reads them, sets up the WebView and loads the
 * URL. The lifecycle methods pause and resume the WebView with the activity and, in onDestroy,
 * stop and destroy it before the activity itself is torn down.
 */
package com.elnobex.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elnobex.core.activity.BaseActivity;
import com.elnobex.core.utils.CommonUtils;
import com.mobilesrepublic.qnet.R;

/**
 * Shows a web page with a title in the toolbar.
 */
public class WebviewActivity extends BaseActivity {

    private WebView webView;
    private String url;
    private String title;

    /**
     * Start the activity.
     *
     * @param context the context.
     */
    public static void start(final Context context, final String title, final String url) {
        // The extra keys here must match the ones read in onCreate.
        final Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("URL", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = this.getIntent();
        this.title = intent.getStringExtra("TITLE");
        this.url = intent.getStringExtra("URL");

        setContentView(R.layout.activity_webview);

        final TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        CommonUtils.setTypeface(toolbarTitle, CommonUtils.TYPEFACE.PrimaryBold);
        // Html.fromHtml lets the title carry simple markup such as bold text or entities.
        toolbarTitle.setText(Html.fromHtml(this.title));

        this.webView = (WebView) findViewById(R.id.webView);

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

        WebSettings webSettings = webView.getSettings();
        // A wide viewport makes the page use its own viewport width, and with overview mode off
        // the page is not zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);
        // The plugin setting is applied only on API levels from FROYO up to but not including
        // JELLY_BEAN_MR2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //noinspection deprecation
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        // Pages loaded from file URLs may read neither other origins nor other file URLs, though
        // file and content access as such stay enabled.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);

        webView.loadUrl(this.url);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // WebView.onResume resumes the WebView's processing that was paused in onPause.
        this.webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.webView.onPause();

        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(this.webView, (Object[]) null);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Release the WebView.
        this.webView.stopLoading();
        this.webView.clearView();
        this.webView.freeMemory();
        this.webView.removeAllViews();
        this.webView.destroy();
        super.onDestroy();
    }

    public void onClickBack(View v) {
        onBackPressed();
    }
}
