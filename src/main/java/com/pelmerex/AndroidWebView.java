/*
 * Supplies PushContentActivity with the web layout; showContent enables JavaScript before loading
 * the "gSource" extra, so scripts on the page can run, and returns the WebView.
 */
package com.pelmerex;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import geoq.com.geoqsdk.R;

/**
 * Shows the web page of a push ("gSource").
 */
public class AndroidWebView extends PushContentActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_push_web;
    }

    @Override
    protected View showContent(Intent intent) {
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(intent.getStringExtra("gSource"));
        return webView;
    }
}
