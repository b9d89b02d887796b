/*
 * Shows a full-screen, title-less web page whose URL comes from the launching Intent's
 * userLegalUpdate extra. All setup happens in onCreate: window features are set before the layout,
 * then the WebView is configured, and only then does it load the URL.
 */
package com.pelmerex.push;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import geoq.com.geoqsdk.R;

/**
 * Activity that shows updated legal text in a web view
 */
public class UpdateLegalActivity extends Activity {

    private ProgressDialog dialog;
    private String TAG = "GeoQ";
    WebView webView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_update_legal);

        getWindow().setFormat(PixelFormat.UNKNOWN);
        this.webView = findViewById(R.id.webView3);
        final Intent startIntent = getIntent();
        // The extra is read once here and used as the URL at the end of onCreate.
        String webChoice = startIntent.getStringExtra("userLegalUpdate");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setSupportZoom(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);
        // Overview mode together with the wide viewport below zooms out so the page's full width
        // fits the screen, and the zoom controls let the user enlarge it again.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setUserAgentString("Android WebView");
        webView.getSettings().setDomStorageEnabled(true);


        // LOAD_DEFAULT uses cached content while it is still valid and otherwise fetches from the
        // network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Loading comes last so that every setting above applies to the first page load.
        webView.loadUrl(webChoice);
    }

}
