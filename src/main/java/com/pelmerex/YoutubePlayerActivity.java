package com.pelmerex;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import geoq.com.geoqsdk.R;

/**
 * Plays the YouTube video of a push ("gSourceVideo": a video id or its address) in YouTube's
 * embedded web player.
 */
public class YoutubePlayerActivity extends PushContentActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_push_web;
    }

    @Override
    protected View showContent(Intent intent) {
        String video = intent.getStringExtra("gSourceVideo");
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(video.startsWith("http") ? video : "https://www.youtube.com/embed/" + video);
        return webView;
    }
}
