/*
 * Supplies PushContentActivity with the media layout and an ImageView whose image URL comes from
 * the extra for the current orientation. Download and decoding run on a new thread, and the bitmap
 * is handed back to the UI thread. The view is returned at once, still empty, and it stays empty
 * when the URL is null or empty or when the load fails, which is only logged.
 */
package com.pelmerex;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import geoq.com.geoqsdk.R;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows the image of a push for the current orientation ("gSourceImagePortrait" or
 * "gSourceImageLandscape"), fetched on a thread of its own.
 */
public class AndroidImage extends PushContentActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_media_player;
    }

    @Override
    protected View showContent(Intent intent) {
        ImageView imageView = findViewById(R.id.imageView);
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        String url = intent.getStringExtra(landscape ? "gSourceImageLandscape" : "gSourceImagePortrait");
        if (url != null && !url.equals("")) {
            // Android refuses network access on the main thread, and views may only be changed on
            // the UI thread, hence the thread plus runOnUiThread.
            new Thread(() -> {
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    runOnUiThread(() -> imageView.setImageBitmap(bitmap));
                } catch (Exception e) {
                    Log.e("GeoQ", "Image not loaded: " + e.getMessage());
                }
            }).start();
        }
        return imageView;
    }
}
