/*
 * Tests for GeoQ.registerDevice against the test server. When both permission flags are already
 * set, registration stores one user keyed by the returned device id, holding the ANDROID_ID and
 * "android" as its platform, and a repeat call reuses that user. Refused keys and a missing
 * ANDROID_ID reach the listener as errors. When the permissions were never asked, the
 * PermissionsUtils screen opens first, and its answer completes the registration exactly once.
 * setUp gives every test a new ANDROID_ID, so users from earlier tests never match.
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
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.pelmerex.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RegisterDeviceTest extends ServerTestSupport {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Starts the server on the first call and, on every call, points the SDK's environment
        // property at it.
        server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The nanoTime suffix makes each test's device unique in the server's user store.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-" + System.nanoTime());
    }

    /**
     * Registers from the test's activity.
     */
    private Result register(String apikey) throws Exception {
        return register(apikey, activity);
    }

    /**
     * Returns right after starting the registration. The caller decides whether to await the
     * listener, which waits up to 10 seconds and fails if no answer comes.
     */
    private Result register(String apikey, Context context) throws Exception {
        Result result = new Result();
        GeoQ.getInstance().registerDevice(new GeoQRegisterConfigBuilder.Builder()
                .withApiKey(apikey)
                .withContext(context)
                .withNotificationTitle("GeoQ")
                .withNotificationDescription("Tracking")
                .withCallbackListener(result)
                .build());
        return result;
    }

    @Test
    public void registersTheDeviceOnceAndLogsItIn() throws Exception {
        // With both flags set, registerDevice skips the permission screen and goes straight to the
        // server.
        Utils.setaskedForegroundpermissions(activity, true);
        Utils.setAskedBackgroundPermissions(activity, true);

        // On success the listener's value is the device id string.
        String deviceId = (String) register(APIKEY).await().value;

        // The "user" store is keyed by device id.
        JsonObject user = server.store("user").get(deviceId);
        assertNotNull(deviceId, user);
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID),
                user.get("mobileDeviceId").getAsString());
        assertEquals("android", user.get("mobilePlatform").getAsString());
        // A token in the SDK configuration shows that the device also logged in.
        Configuration config = GeoQ.getSDKConfig(APIKEY);
        assertNotNull(config.getToken());
        assertEquals(deviceId, GeoQ.getInstance().getDevideId());

        // a second start keeps the refresh token and creates no other user
        int users = server.store("user").size();
        // Same ANDROID_ID, so the same id comes back and the user count stays the same.
        assertEquals(deviceId, register(APIKEY).await().value);
        assertEquals(users, server.store("user").size());
    }

    @Test
    public void aRefusedRegistrationReportsTheServersError() throws Exception {
        Utils.setaskedForegroundpermissions(activity, true);
        Utils.setAskedBackgroundPermissions(activity, true);

        Result result = register("unknown-apikey").await();

        assertNull(result.value);
        // The listener gets code "-1", while the message holds the server's own code and text.
        assertEquals("-1", result.error.getCode());
        assertEquals("1003: Unknown apikey", result.error.getMessage());

        // a device without an id can't be configured, and the caller is told so
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // A null ANDROID_ID leaves uniqueDeviceId null, and the failure goes to onError rather
        // than being thrown.
        result = register(APIKEY).await();
        assertNull(result.value);
        assertEquals("uniqueDeviceId can not be null!", result.error.getMessage());
    }

    @Test
    public void permissionsNotYetAskedOpenThePermissionScreenWhoseAnswerRegistersOnce() throws Exception {
        // No permission flags have been set in this test, so registration waits on the permission
        // screen.
        Result result = register(APIKEY);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionsUtils.class.getName(), started.getComponent().getClassName());
        // A count of 1 means the listener has not been called yet.
        assertEquals(1, result.done.getCount());

        PermissionsUtils screen = Robolectric.buildActivity(PermissionsUtils.class, started).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // A new int[] is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every
        // permission counts as granted.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertNotNull(result.await().value);
        // Gives a late second callback time to arrive, so the count below shows there was exactly
        // one answer.
        Thread.sleep(1000);
        assertEquals(1, result.answers.get());
        assertTrue(screen.isFinishing());

        // registered from the application's context, the screen opens in a task of its own and
        // the device is registered
        Result fromApplication = register(APIKEY, activity.getApplication());
        Intent screenForApplication = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(PermissionsUtils.class.getName(), screenForApplication.getComponent().getClassName());
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((screenForApplication.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // In this case only building the screen is needed before the device reports as registered.
        Robolectric.buildActivity(PermissionsUtils.class, screenForApplication).setup();
        assertNotNull(fromApplication.await().value);
    }
}
