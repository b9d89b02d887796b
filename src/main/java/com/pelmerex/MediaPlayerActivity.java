/*
 * Full-screen activity that plays an audio URL and shows an image, both passed as Intent extras,
 * and opens a target URL when the image is tapped. onCreate() reads the extras and appends
 * advertising parameters to targets containing /resource/. When there is no audio but a target
 * exists, it forwards straight to the target and finishes. Otherwise it starts playback, loads the
 * image for the current orientation in a background task and makes the close button visible after
 * a delay. The MediaPlayer is shared by the close button, the touch listener and onDestroy(),
 * which releases it.
 */
package com.pelmerex;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import geoq.com.geoqsdk.R;

import java.io.InputStream;
import java.net.URL;

public class MediaPlayerActivity extends Activity{

    MediaPlayer mediaPlayer;
    ImageView imageView;
    String targetUrl;

    private Handler mHandler;
    /**
     * Delay before the close button appears; 5 seconds gives 5000 ms in postDelayed.
     */
    int delaySeconds = 5;

    /**
     * Public with a single View parameter, the shape a layout onClick attribute needs; stops
     * playback before finishing.
     */
    public void cancelActivity(View v){
        if (this.mediaPlayer != null)
            this.mediaPlayer.stop();
        finish();
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_media_player);

      final Button closeButton = findViewById(R.id.buttonClose);
      mHandler = new Handler();
      mHandler.postDelayed(new Runnable() {
        @Override public void run() {
          closeButton.setVisibility(View.VISIBLE);
        }
      }, delaySeconds * 1000);

        getWindow().setFormat(PixelFormat.UNKNOWN);

        //Extract params from Intent
        Intent oIntent = this.getIntent();
        this.targetUrl = oIntent.getStringExtra("gTarget");

        // A target such as .../resource/7 becomes .../resource/7?isAdvertising=true&adId= followed
        // by the advertising id from GeoQSDK.
        if (this.targetUrl != null && this.targetUrl.indexOf("/resource/") != -1) {
          String advertisingId = GeoQSDK.getInstance().getAdvertisingId();
          this.targetUrl = this.targetUrl + "?isAdvertising=true&adId=" + advertisingId;
        }

        String soundUrl = oIntent.getStringExtra("gSourceAudio");
        String urlImagePortrait = oIntent.getStringExtra("gSourceImagePortrait");
        String urlImageLandscape = oIntent.getStringExtra("gSourceImageLandscape");

        imageView = findViewById(R.id.imageView);

        // With no audio and a target, the activity opens the target with ACTION_VIEW and finishes
        // at once, so no player, image or touch listener is set up.
        if (soundUrl == null || soundUrl.equals("")) {
            if (this.targetUrl != null && !this.targetUrl.equals("")) {
                Uri uri = Uri.parse(this.targetUrl);
                Intent oIntentWeb = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(oIntentWeb);
                finish();
                return;
            }
        }

        mediaPlayer = MediaPlayer.create(this, Uri.parse(soundUrl));
        // MediaPlayer.create returns null when it cannot prepare the source; the image and the
        // target still work without sound.
        if (mediaPlayer != null)
            mediaPlayer.start();

        // Only the image for the orientation at creation time is fetched; an orientation that is
        // neither landscape nor portrait loads none.
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE){
            if (urlImageLandscape != null && !urlImageLandscape.equals(""))
                new DownloadImageTask(imageView,true).execute(urlImageLandscape);
        }
        else if (config.orientation == Configuration.ORIENTATION_PORTRAIT){
            if (urlImagePortrait != null && !urlImagePortrait.equals(""))
                new DownloadImageTask(imageView,false).execute(urlImagePortrait);
        }

        // The listener is attached only when a target exists. It stops playback and opens the
        // target when the touch is released, and it consumes every event.
        if (this.targetUrl != null && !this.targetUrl.equals(""))
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_UP)
                        return true;
                    Uri uri = Uri.parse(targetUrl);
                    Intent oIntentWeb= new Intent(Intent.ACTION_VIEW, uri);
                    if (mediaPlayer != null)
                        mediaPlayer.stop();
                    startActivity(oIntentWeb);
                    return true;
                }
            });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release frees the native player; nulling the field keeps the null checks elsewhere from
        // reaching a released instance.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Fetches one bitmap on a background thread and sets it on the UI thread in onPostExecute;
     * only urls[0] is used.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;
        public DownloadImageTask(ImageView imageView, Boolean landscape) {
            this.imageView = imageView;
        }
        protected Bitmap doInBackground(String... urls) {
            String urlRoute = urls[0];
            Bitmap mIcon11 = null;
            // try-with-resources closes the stream. Any failure leaves the result null, which
            // onPostExecute passes to setImageBitmap and so clears the image.
            try (InputStream in = new URL(urlRoute).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }
        protected void onPostExecute(Bitmap result) {
            this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.imageView.setImageBitmap(result);
        }
    }
}
