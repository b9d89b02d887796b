/*
 * Robolectric tests of location tracking for a device registered in setUp. Starting tracking
 * launches GeoQTrackingService in the foreground with the given top notification, and updating it
 * replaces the notification posted under NOTIFICATION_ID. FusedLocationTracker sends only
 * locations that are accurate, valid and far enough from the last one sent. It appends them to the
 * user's "locations" on the server and keeps them on disk. Uploads and disk writes finish later,
 * so the test polls both.
 */
package com.pelmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends ServerTestSupport {

    private Activity activity;
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A new device for each test, so the "locations" of earlier tests never count.
        deviceId = registerDevice(activity, "tracking-");
    }

    /**
     * The builder can throw ConfigurationException, so callers declare it.
     */
    private static TopNotification notification(String title) throws ConfigurationException {
        return new TopNotificationBuilder.Builder().setTopNotificationTitle(title).setTopNotificationContent("Tracking")
                .setTopNotificationAction(TopNotificationAction.OPEN_APP).setTopNotificationParams("p=1").build();
    }

    @Test
    public void trackingRunsAsAForegroundServiceShowingTheTopNotification() throws Exception {
        GeoQSDK.getInstance().startTrackingService(activity, notification("GeoQ"));

        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(GeoQTrackingService.class.getName(), started.getComponent().getClassName());
        // Recording the start does not run the service, so it is created and started by hand
        // (flags 0, startId 1).
        GeoQTrackingService service = Robolectric.buildService(GeoQTrackingService.class, started).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("GeoQ", shown.extras.getString(Notification.EXTRA_TITLE));
        // The service must still be in the foreground after its start command.
        assertFalse(shadowOf(service).isForegroundStopped());

        GeoQ.getInstance().updateTopNotification(notification("Updated"));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The update is posted under the same id, so it replaces the first notification instead of
        // adding one.
        Notification updated = shadowOf(manager).getNotification(GeoQTrackingService.NOTIFICATION_ID);
        assertEquals("Updated", updated.extras.getString(Notification.EXTRA_TITLE));
    }

    private static android.location.Location location(double latitude, double longitude, float accuracy, long time) {
        // Each field the tracker filters on is set explicitly: latitude and longitude, accuracy in
        // metres, and time in milliseconds.
        android.location.Location location = new android.location.Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    /**
     * Polls for up to 5 seconds (100 × 50 ms) until at least expected locations arrive. Then it
     * returns what is there, or an empty array if the user has no "locations", so the caller's
     * assertion reports the shortfall.
     */
    private JsonArray sentToServer(int expected) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            JsonObject user = server.store("user").get(deviceId);
            if (user.has("locations") && user.getAsJsonArray("locations").size() >= expected) {
                return user.getAsJsonArray("locations");
            }
            Thread.sleep(50);
        }
        return server.store("user").get(deviceId).has("locations") ? server.store("user").get(deviceId).getAsJsonArray("locations") : new JsonArray();
    }

    @Test
    public void sendsAccurateLocationsThatMovedAndKeepsThem() throws Exception {
        FusedLocationTracker tracker = new FusedLocationTracker(activity);

        // The first fix has nothing to be compared with, so it is sent.
        tracker.onLocationChanged(location(40.4168, -3.7038, 10, 1000));
        assertEquals("40.4168", sentToServer(1).get(0).getAsJsonObject().get("latitude").getAsString());

        tracker.onLocationChanged(location(41.0, 2.0, 150, 2000));    // not accurate enough
        tracker.onLocationChanged(location(40.4169, -3.7038, 10, 3000)); // 11 m away
        tracker.onLocationChanged(location(0, -3.7038, 10, 4000));    // not a valid location
        tracker.onLocationChanged(location(40.4268, -3.7038, 10, 5000)); // 1.1 km away
        // Of the four fixes above, only the last should be sent. Waiting for two and then
        // requiring exactly two shows the other three were dropped.
        JsonArray sent = sentToServer(2);
        assertEquals(2, sent.size());
        assertEquals("40.4268", sent.get(1).getAsJsonObject().get("latitude").getAsString());

        // The disk write happens after sending, so this waits for the last fix's time, 5000, to
        // appear.
        for (int i = 0; i < 100 && !GeoQ.getInstance().getLocationsFromDisk().contains("5000"); i++) {
            Thread.sleep(50);
        }
        String kept = GeoQ.getInstance().getLocationsFromDisk();
        assertTrue(kept, kept.contains("\"latitude\":\"40.4168\"") && kept.contains("\"latitude\":\"40.4268\""));
        // The inaccurate fix is missing from disk as well as from the server.
        assertFalse(kept, kept.contains("41.0"));
    }
}
