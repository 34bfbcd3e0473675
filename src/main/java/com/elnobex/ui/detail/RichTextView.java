/*
 * A WebView that shows HTML detail text inside a bundled template and passes the links it follows
 * to other apps. Every constructor stores the context and runs configure. configure applies the
 * web settings and installs two clients: one handles console and location prompts, the other
 * decides which link clicks leave the view. setText brings content in by merging it into the asset
 * template before loading.
 */
package com.elnobex.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class RichTextView extends WebView {
    private static String logTag = "RichTextView";
    
    /**
     * Kept from the constructor for the debuggable check and for starting outside activities in
     * openExternalUrl.
     */
    private Context context;

    public RichTextView(Context context) {
        super(context);

        this.context = context;
        configure();
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        configure();
    }

    public RichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        configure();
    }

    private void configure() {
        // enable remote WebView debugging for debuggable builds
        try {
            // setWebContentsDebuggingEnabled exists only from KitKat on, so older versions skip
            // this step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int appFlags = context.getApplicationInfo().flags;
                // The mask keeps only the debuggable bit, so any non-zero result means the app is
                // debuggable.
                boolean isDebuggable = (0 != (appFlags &= ApplicationInfo.FLAG_DEBUGGABLE));
                if (isDebuggable) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Pages are always fetched from the network rather than the HTTP cache.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setAllowContentAccess(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setGeolocationEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setSaveFormData(true);
        getSettings().setDefaultTextEncodingName("utf-8");

        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                new StringBuilder("WEBVIEW ").append(message).append(" -- From line ")
                        .append(lineNumber).append(" of ")
                        .append(sourceID);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // the user is never asked, so no page is given the device location
                callback.invoke(origin, false, false);
            }

        });

        setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = false;
                String substringForMatching = url;
                int index = substringForMatching.indexOf("?");
                if (index != -1) {
                    substringForMatching = url.substring(0, index);
                }

                // Returning true stops the WebView from loading the link itself. Mailto links and
                // .pdf paths are claimed with no further action, and every other url is handed to
                // an outside app.
                if (url != null && url.startsWith("mailto:")) {
                    handled = true;
                } else if (substringForMatching != null && substringForMatching.endsWith(".pdf")) {
                    handled = true;
                } else if (url != null) {
                    // When no app can take the url, openExternalUrl returns false and the WebView
                    // loads the url in place.
                    handled = openExternalUrl(url);
                }
                return handled;
            }
        });
    }

    public void setText(String content) {
        try {
            InputStream templateStream = getContext().getAssets().open("detailTemplate.html");
            String template = IOUtils.toString(templateStream);
            templateStream.close();
            loadDataWithBaseURL("http://localhost",
                    template.replace("{{DETAIL}}", content),
                    "text/html", "UTF-8", "");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean openExternalUrl(String url) {
        boolean success = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a context that is not an Activity requires NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;
    }
}
