/*
 * Robolectric tests of ActionManager, run on the activity inherited from ArTestSupport. Actions
 * become started intents: the web, call, SMS, email chooser and map-directions intents. The audio
 * and video actions show player dialogs, and a picture is downloaded before its dialog appears.
 * Closing the video dialog stops its seek-bar thread. Sharing goes through twitter4j and the
 * Facebook SDK, and failures show toasts. serve starts a loopback HttpServer that answers
 * downloads and the twitter4j post; stopLocal stops it and clears the twitter4j URL property.
 */
package com.solnedex.arbrowser.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionsTest extends ArTestSupport {

    /**
     * Built in a field initializer, so it uses the activity set up by the superclass.
     */
    private final ActionManager actions = new ActionManager(activity, false);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private HttpServer local;

    @After
    public void stopLocal() {
        // twitter4j's address, which only the sharing test sets, is put back
        System.clearProperty("twitter4j.restBaseURL");
        if (local != null) {
            local.stop(0);
        }
    }

    /** A server on this machine that answers every request with the bytes given, and keeps each request body. */
    private String serve(byte[] answer, BlockingQueue<String> bodies) throws Exception {
        local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // Bodies are URL-decoded so tests can match plain text such as "status=...". offer
                // drops bodies once the queue is full instead of blocking.
                bodies.offer(URLDecoder.decode(new String(in.readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            }
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        local.start();
        // The base URL ends with "/", so callers append only a path.
        return "http://127.0.0.1:" + local.getAddress().getPort() + "/";
    }

    private Intent started() {
        // Takes the intent off the queue, so each call returns the next action's intent in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void actionsOpenTheirApps() {
        actions.startWebAction("https://museum.example");
        assertEquals(Uri.parse("https://museum.example"), started().getData());
        actions.startPhoneCallAction("+34900000000");
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+34900000000", call.getDataString());
        actions.startSmsAction("600000000");
        assertEquals("sms:600000000", started().getDataString());
        actions.startEmailAction("info@museum.example", "Visit", "Hello");
        // The email action starts a chooser, and the email intent itself travels as its
        // EXTRA_INTENT.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@museum.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Visit", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Location here = new Location("gps");
        here.setLatitude(40.4);
        here.setLongitude(-3.7);
        actions.startMapDirectionsAction(poi(40.41, -3.69), here);
        // saddr comes from the current location and daddr from the point of interest, each as
        // latitude,longitude.
        assertEquals("http://maps.google.com/maps?saddr=40.4,-3.7&daddr=40.41,-3.69", started().getDataString());
        actions.startMapDirectionsAction(poi(40.41, -3.69), null);
        // With no current location, a toast is shown instead of starting an activity.
        assertEquals("Your current location not availble !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mediaActionsOpenTheirPlayersAndThePictureIsDownloadedFirst() throws Exception {
        actions.startAudioActionDialog("https://radio.example/stream.mp3", 1, handler);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AudioStreamingPlayerDialog);
        actions.startVideoActionDialog("https://video.example/clip.mp4", handler, 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof VideoStreamingPlayerTopDialog);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try (InputStream in = activity.getAssets().open("images/pic.png")) {
            in.transferTo(png);
        }
        // The picture is served from the app's own asset, so the download needs no outside
        // network.
        String url = serve(png.toByteArray(), new ArrayBlockingQueue<>(4));
        actions.startPictureViewActionDialog(url + "pic.png", 1, handler);
        // Polls for up to 4 seconds (200 × 20 ms), idling the main looper so the dialog, posted
        // after the download, can appear.
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof PictureActionShowDialog); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof PictureActionShowDialog);
    }

    @Test
    public void closingTheVideoPlayerEndsItsSeekBarUpdater() throws Exception {
        actions.startVideoActionDialog("https://video.example/clip.mp4", handler, 1);
        VideoStreamingPlayerTopDialog player = (VideoStreamingPlayerTopDialog) ShadowDialog.getLatestDialog();
        // Calling onPrepared directly starts the updater thread without real media.
        player.onPrepared(null);
        assertTrue(player.updateThread.isAlive());

        player.closeButton.performClick();
        // Waits at most a second for the thread to end after the close.
        player.updateThread.join(1000);
        assertFalse(player.updateThread.isAlive());
    }

    @Test
    public void sharingGoesThroughTheSocialSdks() throws Exception {
        actions.startFaceBookAction("Prado", "Museum", "I am here", null);
        assertEquals("No valid FaceBook app ID !", ShadowToast.getTextOfLatestToast());
        actions.startTwitterAction("I am here");
        assertEquals("Not valid twitter credentials !", ShadowToast.getTextOfLatestToast());

        // a saved login posts the status through twitter4j, here to a server on this machine
        BlockingQueue<String> posted = new ArrayBlockingQueue<>(4);
        // twitter4j reads its REST base URL from this system property, so the status update goes
        // to the local server.
        System.setProperty("twitter4j.restBaseURL", serve("{}".getBytes(StandardCharsets.UTF_8), posted));
        actions.setTwitterAppCredentials("consumer-key", "consumer-secret", "arbrowser", "callback");
        // The saved login is read from the preference file named "twitter_pref" plus the consumer
        // key. commit writes it synchronously, before the action runs.
        activity.getSharedPreferences("twitter_prefconsumer-key", Context.MODE_PRIVATE).edit()
                .putString("accessTokenToken", "token").putString("accessTokenSecret", "secret").commit();
        actions.startTwitterAction("I am at the Prado");
        // Waits up to 10 seconds for the request body, which is null if nothing was posted.
        String body = posted.poll(10, TimeUnit.SECONDS);
        assertNotNull(body);
        assertTrue(body, body.contains("status=I am at the Prado"));

        // without a session, Facebook's SDK logs the user in first, and can't reach its server here
        actions.setFaceBookappId("1234567890");
        actions.startFaceBookAction("Prado", "Museum", "I am here", null);
        // The error toast is posted to the main looper, so it only appears after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FaceBook Connection Error", ShadowToast.getTextOfLatestToast());
    }
}
