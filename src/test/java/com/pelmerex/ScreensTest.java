/*
 * Robolectric tests of the push pages, each launched directly with the extras the push service
 * puts on its intent. The video and audio pages hide their close button until a delay has passed.
 * A tap on their media opens the "gTarget" URL once with ACTION_VIEW; the audio page also adds
 * advertising query parameters. The web, YouTube and legal pages load their URL into a WebView,
 * and the image page loads a local file. touch and afterCloseDelay stand in for the user's tap and
 * for the passing of time on the main looper.
 */
package com.pelmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import geoq.com.geoqsdk.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends ServerTestSupport {

    /** A tap: a press and its release. */
    private static void touch(View view) {
        // obtain takes downTime, eventTime, action, x, y and metaState; the release below
        // completes the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void afterCloseDelay() {
        // Runs every main-looper task due within 5 seconds, which is long enough for the close
        // button to be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void pushPagesShowTheirSourceThenCloseOrOpenTheTarget() throws Exception {
        Intent video = new Intent().putExtra("gSourceVideo", "https://cdn.example/v.mp4").putExtra("gTarget", "https://shop.example");
        AndroidVideoPlayer player = Robolectric.buildActivity(AndroidVideoPlayer.class, video).setup().get();
        VideoView videoView = player.findViewById(R.id.videoView);
        assertEquals("https://cdn.example/v.mp4", shadowOf(videoView).getVideoURIString());
        // Hidden at first; the check after afterCloseDelay proves the button appears only once the
        // delay has passed.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.buttonClose).getVisibility());
        afterCloseDelay();
        assertEquals(View.VISIBLE, player.findViewById(R.id.buttonClose).getVisibility());
        touch(videoView);
        Intent opened = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://shop.example"), opened.getData());
        // A second started activity would mean the tap opened the target twice.
        assertNull("a tap opens the target once", shadowOf(player).getNextStartedActivity());
        assertTrue(player.isFinishing());

        AndroidWebView web = Robolectric.buildActivity(AndroidWebView.class, new Intent().putExtra("gSource", "https://news.example")).setup().get();
        assertEquals("https://news.example", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        web.findViewById(R.id.buttonClose).performClick();
        assertTrue(web.isFinishing());
        YoutubePlayerActivity youtube = Robolectric.buildActivity(YoutubePlayerActivity.class, new Intent().putExtra("gSourceVideo", "dQw4w9WgXcQ")).setup().get();
        // The id from "gSourceVideo" is placed into YouTube's embed URL.
        assertEquals("https://www.youtube.com/embed/dQw4w9WgXcQ", shadowOf((WebView) youtube.findViewById(R.id.webView)).getLastLoadedUrl());

        // The launcher drawable is copied to a temporary file, so the image page can load from a
        // file: URI without a network.
        File png = File.createTempFile("portrait", ".png");
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.ic_launcher);
             FileOutputStream out = new FileOutputStream(png)) {
            in.transferTo(out);
        }
        AndroidImage image = Robolectric.buildActivity(AndroidImage.class, new Intent().putExtra("gSourceImagePortrait", png.toURI().toString())).setup().get();
        ImageView imageView = image.findViewById(R.id.imageView);
        // Polls for up to about 2 seconds (100 × 20 ms), idling the main looper so a background
        // load can post its drawable.
        for (int i = 0; i < 100 && imageView.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(imageView.getDrawable());
    }

    @Test
    public void theMediaPlayerPlaysTheAudioAndATapOpensTheTarget() {
        Context context = RuntimeEnvironment.getApplication();
        Uri audio = Uri.parse("https://cdn.example/a.mp3");
        // Registers this source with ShadowMediaPlayer: 60000 ms long, no preparation delay. A
        // source that is not registered cannot play, as the last check shows.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, audio), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent().putExtra("gSourceAudio", audio.toString()).putExtra("gTarget", "https://shop.example/resource/9");
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();

        assertTrue(player.mediaPlayer.isPlaying());
        afterCloseDelay();
        assertEquals(View.VISIBLE, player.findViewById(R.id.buttonClose).getVisibility());
        touch(player.findViewById(R.id.imageView));
        // The tap appends isAdvertising=true and the SDK's advertising id to the target's query.
        assertEquals(Uri.parse("https://shop.example/resource/9?isAdvertising=true&adId=" + GeoQSDK.getInstance().getAdvertisingId()),
                shadowOf(player).getNextStartedActivity().getData());
        assertNull("a tap opens the target once", shadowOf(player).getNextStartedActivity());

        MediaPlayerActivity unplayable = Robolectric.buildActivity(MediaPlayerActivity.class,
                new Intent().putExtra("gSourceAudio", "https://cdn.example/unknown.mp3")).setup().get();
        // With an unplayable source, the activity leaves mediaPlayer null.
        assertNull(unplayable.mediaPlayer);
    }

    @Test
    public void aLegalUpdateOpensItsPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers a fresh device so the extra data below belongs to a logged-in user.
        registerDevice(activity, "legal-");
        Result updated = new Result();
        // Extra data is a JSON array of name/value pairs; "userLegalUpdate" holds the page's URL.
        GeoQ.getInstance().updateExtraData("[{\"name\":\"userLegalUpdate\",\"value\":\"https://legal.example/v2\"}]", updated);
        updated.await();

        // The page is opened asynchronously, so the loop polls the application's starts for up to
        // 5 seconds (100 × 50 ms).
        GeoQ.getInstance().legalPermissions();
        Intent legal = null;
        for (int i = 0; i < 100 && legal == null; i++) {
            Thread.sleep(50);
            legal = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        assertEquals("https://legal.example/v2", legal.getStringExtra("userLegalUpdate"));
        com.pelmerex.push.UpdateLegalActivity page = Robolectric.buildActivity(com.pelmerex.push.UpdateLegalActivity.class, legal).setup().get();
        // The legal page shows its URL in webView3.
        assertEquals("https://legal.example/v2", shadowOf((WebView) page.findViewById(R.id.webView3)).getLastLoadedUrl());
    }
}
