/*
 * Robolectric tests of how GeoQFirebaseMessagingService turns push data into screens. Each "gType"
 * value starts the activity for that kind of content and passes the source extras along. A "text"
 * push shows its "gBody" as a toast once an activity has been handed to checkGeoQNotification. A
 * new token can be read back, and a launch intent that carries push extras opens the same page.
 * Each call to receive delivers one message and takes the next started activity off the
 * application's queue, so assertions must read the starts in the order the pushes were sent.
 */
package com.pelmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Shared by the helper and the assertions; started activities are recorded on this
     * application's shadow, not on the service.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Created anew for each test method, because JUnit builds a fresh instance per test.
     */
    private final GeoQFirebaseMessagingService service = Robolectric.buildService(GeoQFirebaseMessagingService.class).create().get();

    /**
     * The varargs are key/value pairs read two at a time, so an odd count throws at data[i + 1].
     * Returns null when the push started nothing.
     */
    private Intent receive(String type, String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("device").addData("gType", type);
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        // Called directly, so all handling runs synchronously on the calling thread.
        service.onMessageReceived(message.build());
        // Removes the intent it returns, so the next call sees only later starts.
        return shadowOf(application).getNextStartedActivity();
    }

    @Test
    public void aPushOpensThePageForItsType() {
        // The part after "video:" selects the player; "mp4" leads to AndroidVideoPlayer and
        // "youtube" to the web-based player.
        Intent video = receive("video:mp4", "gSourceVideo", "https://cdn.example/v.mp4", "gTarget", "https://shop.example");
        assertEquals(AndroidVideoPlayer.class.getName(), video.getComponent().getClassName());
        assertEquals("https://cdn.example/v.mp4", video.getStringExtra("gSourceVideo"));
        Intent youtube = receive("video:youtube", "gSourceVideo", "dQw4w9WgXcQ", "gTarget", "https://shop.example");
        assertEquals(YoutubePlayerActivity.class.getName(), youtube.getComponent().getClassName());
        Intent image = receive("image", "gSourceImagePortrait", "https://cdn.example/p.png", "gTarget", "https://shop.example");
        assertEquals(AndroidImage.class.getName(), image.getComponent().getClassName());
        Intent audio = receive("audio", "gSourceAudio", "https://cdn.example/a.mp3", "gTarget", "https://shop.example");
        assertEquals(MediaPlayerActivity.class.getName(), audio.getComponent().getClassName());
        Intent web = receive("web", "gSource", "https://news.example", "gTarget", "https://shop.example");
        assertEquals(AndroidWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("https://news.example", web.getStringExtra("gSource"));

        // Without "gTarget" a video push opens nothing, so receive returns null.
        assertNull("no target", receive("video", "gSourceVideo", "https://cdn.example/v.mp4"));
        // A message without "gType" is ignored, so no activity is queued.
        service.onMessageReceived(new RemoteMessage.Builder("device").addData("title", "not ours").build());
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void aTextPushIsShownOnTheMainActivityWithItsDataBody() throws Exception {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers the activity that text pushes are shown on; without it the toast below has
        // nowhere to appear.
        GeoQSDK.getInstance().checkGeoQNotification(main);

        receive("text", "gBody", "Sale starts now");
        // The toast is posted to the main looper, so it only appears once pending tasks run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Sale starts now", ShadowToast.getTextOfLatestToast());

        // Both pushes arrive off the main thread before any toast runs, so the first body must
        // still be shown after the second message is handled.
        Thread receiver = new Thread(() -> {
            receive("text", "gBody", "First of two");
            receive("text", "gBody", "Second of two");
        });
        receiver.start();
        receiver.join();
        // Runs both posted toasts; the latest must be the second, and the first must also have
        // been shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("each toast keeps its own body", ShadowToast.showedToast("First of two"));
        assertEquals("Second of two", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTokenIsKeptAndAPushThatStartedTheAppIsOpened() {
        service.onNewToken("fcm-token-1");
        // getToken_2 reads back, from the application context, what onNewToken stored.
        assertEquals("fcm-token-1", GeoQFirebaseMessagingService.getToken_2(application));

        Bundle extras = new Bundle();
        extras.putString("gType", "web");
        extras.putString("gSource", "https://news.example");
        extras.putString("gTarget", "https://shop.example");
        // The activity is launched with push data as its intent extras; checkGeoQNotification
        // reads them and opens the web page.
        Activity main = Robolectric.buildActivity(Activity.class, new Intent().putExtras(extras)).setup().get();
        GeoQSDK.getInstance().checkGeoQNotification(main);
        assertEquals(AndroidWebView.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }
}
