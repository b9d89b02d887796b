/*
 * Checks under Robolectric, against the test server from ServerTestSupport, how the SDK reads a
 * device's state. The user profile and network resources are fetched from the server and kept for
 * later use, the advertising id comes from a shadowed Play services client, and user permissions
 * are stored as device extras. Each test starts from a device registered in setUp, and its id is
 * used in later calls. The shadow records which thread asked it, so a test can check that the
 * lookup ran off the main thread.
 */
package com.pelmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import soa.api.place.Place_CreateService;
import soa.api.profiler.UserProfile;
import soa.api.user.NetworkData;
import soa.api.user.location.UserLocation_UpdateLocationService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceDataTest.PlayServicesAdvertisingId.class)
public class DeviceDataTest extends ServerTestSupport {

    /** Play services, which Robolectric lacks, answering the advertising id; it notes where it was asked. */
    @Implements(AdvertisingIdClient.class)
    public static class PlayServicesAdvertisingId {
        /**
         * Starts true, so the check fails if the shadow is never called. It is volatile because it
         * is written by whichever thread asks for the id and read by the test thread.
         */
        static volatile boolean askedOnMainThread = true;

        @Implementation
        protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
            // Notes whether this call ran on the main looper's thread. The id and the
            // limit-ad-tracking flag it returns are fixed.
            askedOnMainThread = Looper.getMainLooper().isCurrentThread();
            return new AdvertisingIdClient.Info("ad-id-42", false);
        }
    }

    private String deviceId;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test gets a freshly registered device. registerDevice comes from ServerTestSupport,
        // and the id it returns becomes the resource id for the location updates below.
        deviceId = registerDevice(activity, "data-");
    }

    @Test
    public void readsTheDevicesStateFromTheServerAndKeepsIt() throws Exception {
        // three visits to a place make a habit of medium level
        GeoQAuthenticate auth = GeoQSDK.getInstance().getDefaultConfiguration().getAuth();
        call(auth, Place_CreateService.NewInstance.getInstance(), Place_CreateService.NewInstance.getInputData()
                .setName("Gym").setKey("home.sport").setLatitude("48.8584").setLongitude("2.2945").setRadius("100"));
        // 48.8585, 2.2946 lies about 13 m from the Gym at 48.8584, 2.2945 (0.0001° of latitude is
        // about 11 m and 0.0001° of longitude here about 7 m), well inside its 100 m radius.
        for (int i = 0; i < 3; i++) {
            call(auth, UserLocation_UpdateLocationService.NewInstance.getInstance(), UserLocation_UpdateLocationService.NewInstance
                    .getInputData().setResourceId(deviceId).setLatitude("48.8585").setLongitude("2.2946"));
        }
        // Writes the network-resources record straight into the server's store, so
        // getNetworkResources should read back isActive true and bufferInMeters 500.
        server.store("user.network-resources").put("default", JsonParser.parseString(
                "{\"isActive\":true,\"resource\":\"https://speed.example/file\",\"ping\":\"https://speed.example\",\"bufferInMeters\":500}").getAsJsonObject());

        UserProfile profile = GeoQ.getInstance().getUserProfile();
        NetworkData network = GeoQ.getInstance().getNetworkResources();

        assertEquals("medium", profile.findLevel("sport"));
        assertEquals(500, network.getBufferInMeters());
        assertTrue(network.getIsActive());
        assertEquals(APIKEY, GeoQ.getSDKConfig().getApikey());

        // what was read is kept for when the server can't be asked
        server.expireTokens();
        // Clearing the login after expiring the tokens leaves the SDK no way to log in again, so
        // this read has to come from the stored profile.
        GeoQSDK.getInstance().getDefaultConfiguration().getAuth().setLogin(null);
        assertEquals("medium", GeoQ.getInstance().getUserProfile().findLevel("sport"));
    }

    @Test
    public void theAdvertisingIdIsAskedOffTheMainThreadAndKept() {
        // Nothing in this test calls the shadow before this check, so the flag reflects a call
        // made earlier, during the device registration in setUp.
        assertFalse(PlayServicesAdvertisingId.askedOnMainThread);
        // With a null argument the test expects the id already obtained, not a new lookup result.
        assertEquals("ad-id-42", GeoQ.getInstance().getAdvertisingID(null));
    }

    @Test
    public void userPermissionsAreKeptAsTheDevicesExtras() throws Exception {
        Result unset = new Result();
        // Before any permission is set, the listener is expected to receive a null value.
        GeoQ.getInstance().getUserPermission("tracking", unset);
        assertNull(unset.await().value);

        Result saved = new Result();
        GeoQ.getInstance().setUserPermission("tracking", true, saved);
        saved.await();
        Result extra = new Result();
        // Extras are sent as a JSON array of name-value objects. The plan extra is then read back
        // through getUserPermission just like a permission.
        GeoQ.getInstance().updateExtraData("[{\"name\":\"plan\",\"value\":\"gold\"}]", extra);
        extra.await();

        Result read = new Result();
        GeoQ.getInstance().getUserPermission("tracking", read);
        // The boolean permission set above comes back as the string "true".
        assertEquals("true", read.await().value);
        Result plan = new Result();
        GeoQ.getInstance().getUserPermission("plan", plan);
        assertEquals("gold", plan.await().value);
    }
}
