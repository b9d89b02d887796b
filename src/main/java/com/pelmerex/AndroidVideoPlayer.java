/*
 * Supplies PushContentActivity with the video layout; showContent sets the VideoView's source from
 * the "gSourceVideo" extra, starts playback at once and returns the view.
 */
package com.pelmerex;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import geoq.com.geoqsdk.R;

/**
 * Plays the video of a push ("gSourceVideo").
 */
public class AndroidVideoPlayer extends PushContentActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_push_video;
    }

    @Override
    protected View showContent(Intent intent) {
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse(intent.getStringExtra("gSourceVideo")));
        videoView.start();
        return videoView;
    }
}
