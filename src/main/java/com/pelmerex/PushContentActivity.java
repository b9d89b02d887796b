package com.pelmerex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import geoq.com.geoqsdk.R;

/**
 * A full-screen page that PushChecker opens for a push: it shows the push's content, shows its
 * close button after 5 s, and opens "gTarget" when the content is touched.
 */
public abstract class PushContentActivity extends Activity {

    int delaySeconds = 5;
    String targetUrl;

    /**
     * The layout, holding the content view and the close button.
     */
    protected abstract int getLayout();

    /**
     * Shows the push's content and returns its view.
     */
    protected abstract View showContent(Intent intent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getLayout());

        final View closeButton = findViewById(R.id.buttonClose);
        new Handler().postDelayed(() -> closeButton.setVisibility(View.VISIBLE), delaySeconds * 1000);

        targetUrl = getIntent().getStringExtra("gTarget");
        View content = showContent(getIntent());
        if (targetUrl != null && !targetUrl.equals("")) {
            content.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() != MotionEvent.ACTION_UP) {
                    return true;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)));
                finish();
                return true;
            });
        }
    }

    public void cancelActivity(View v) {
        finish();
    }
}
