/*
 * Drives the location services for two accounts made under one run tag: ana, who is created with a
 * device id, and bea, who is not. Points are sent through each update service, then checked in the
 * server's user store and through the nearby, find-devices, notify, geocell and active-profile
 * look-ups. The order of steps matters. The look-ups depend on each account's last stored point,
 * and on a place that is created only after the updates.
 */
package soa.api.user.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.GeoQSDK;
import com.pelmerex.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import soa.api.common.services.ResourceId;
import soa.api.geohish.GeohashCell;
import soa.api.place.Place;
import soa.api.place.Place_CreateService;
import soa.api.user.Device;
import soa.api.user.User_CreateService;
import soa.api.user.User_NearbyService;

@RunWith(RobolectricTestRunner.class)
public class LocationServicesTest extends ServerTestSupport {

    @Test
    public void devicesReportLocationsAndAreFoundNearby() throws Exception {
        GeoQAuthenticate auth = loginAsApplication("locations");
        // The nanoTime tag keeps usernames and device ids apart from accounts left behind by other
        // tests or runs.
        String tag = "loc-" + System.nanoTime();
        soa.api.user.Data anaData = data(call(auth, User_CreateService.NewInstance.getInstance(),
                User_CreateService.NewInstance.getInputData().setUsername("ana-" + tag).setDeviceId("dev-" + tag)));
        String ana = anaData.getResourceId();
        String bea = ((soa.api.user.Data) data(call(auth, User_CreateService.NewInstance.getInstance(),
                User_CreateService.NewInstance.getInputData().setUsername("bea-" + tag)))).getResourceId();

        // Ana gets three points: one by resource id, one through the fast service with a
        // timestamp, and one by device id alone. The last reaches ana only because she was created
        // with that device id.
        call(auth, UserLocation_UpdateLocationService.NewInstance.getInstance(), UserLocation_UpdateLocationService.NewInstance
                .getInputData().setResourceId(ana).setLatitude("-33.8568").setLongitude("151.2153"));
        call(auth, UserLocation_UpdateLocationFastService.NewInstance.getInstance(), UserLocation_UpdateLocationFastService.NewInstance
                .getInputData().setResourceId(ana).setLatitude("-33.8570").setLongitude("151.2150").setTimestamp("1700000000"));
        call(auth, UserLocation_UpdateService.NewInstance.getInstance(), UserLocation_UpdateService.NewInstance
                .getInputData().setDeviceId("dev-" + tag).setLatitude("-33.8571").setLongitude("151.2151"));
        // Bea gets two points from this bulk call and one from the next, so her list holds three.
        call(auth, UserLocation_UpdateBulkService.NewInstance.getInstance(), UserLocation_UpdateBulkService.NewInstance.getInputData()
                .setResourceId(bea).setUpdates("[{\"latitude\":\"-33.8523\",\"longitude\":\"151.2108\"},{\"latitude\":\"-33.8600\",\"longitude\":\"151.2000\"}]"));
        List<ResourceId> bulk = data(call(auth, UserLocation_UpdateLocationBulkService.NewInstance.getInstance(), UserLocation_UpdateLocationBulkService.NewInstance
                .getInputData().setResourceId(bea).setUpdates("[{\"latitude\":\"-33.8601\",\"longitude\":\"151.2001\"}]")));
        assertEquals(bea, bulk.get(0).getResourceId());
        JsonArray anaLocations = server.store("user").get(ana).getAsJsonArray("locations");
        assertEquals(3, anaLocations.size());
        // Index 1 holds the fast update, the only point sent with a timestamp.
        assertEquals("1700000000", anaLocations.get(1).getAsJsonObject().get("timestamp").getAsString());
        assertEquals(3, server.store("user").get(bea).getAsJsonArray("locations").size());

        // Ana's last point, -33.8571,151.2151, lies about 40 m from the query point. Bea's last
        // point, -33.8601,151.2001, lies about 1.45 km away: 0.0033° of latitude plus 0.0152° of
        // longitude at this latitude. So 500 m keeps only ana, while the 2000 m search below keeps
        // both.
        List<Device> near = data(call(auth, User_NearbyService.NewInstance.getInstance(), User_NearbyService.NewInstance.getInputData()
                .setLatitude("-33.8568").setLongitude("151.2153").setDistance("500")));
        assertEquals(1, near.size());
        assertEquals("ana-" + tag, near.get(0).getAccount().getUserName());
        List<Device> found = data(call(auth, UserLocation_FindDevicesService.NewInstance.getInstance(), UserLocation_FindDevicesService.NewInstance
                .getInputData().setAccounts(ana + "," + bea).setLatitude("-33.8568").setLongitude("151.2153").setDistance("2000")));
        assertEquals(2, found.size());

        Place opera = data(call(auth, Place_CreateService.NewInstance.getInstance(), Place_CreateService.NewInstance.getInputData()
                .setName("Opera " + tag).setLatitude("-33.8568").setLongitude("151.2153").setRadius("300")));
        // The notify point is about 35 m from the opera's centre, inside its 300 m radius, so the
        // opera must be among the places returned.
        List<ResourceId> notified = data(call(auth, UserLocation_NotifyDeviceService.NewInstance.getInstance(), UserLocation_NotifyDeviceService.NewInstance
                .getInputData().setResourceId(ana).setLatitude("-33.8570").setLongitude("151.2150")));
        assertTrue(notified.stream().anyMatch(r -> r.getResourceId().equals(opera.getResourceId())));
        // The query point is 0.0001° from the opera's point on each axis. Neighbour cells are
        // asked for as well, and the opera is expected to appear with its depth-6 cell tag.
        List<GeohashCell> cells = data(call(auth, UserLocation_FindGeocellsService.NewInstance.getInstance(), UserLocation_FindGeocellsService.NewInstance
                .getInputData().setLatitude("-33.8569").setLongitude("151.2152").setDepth("6").setNeighbours("true")));
        assertTrue(cells.stream().anyMatch(c -> c.getPlaceId().equals(opera.getResourceId()) && c.getTag().equals("r3gx2u")));

        // the device's own active profile: where it last was
        Result login = new Result();
        // Logs in as ana's device with the refresh token from her creation. The active-profile
        // call then uses the SDK's default authentication instead of the application's. It expects
        // her last stored point, the one sent by device id.
        GeoQSDK.getInstance().loginAsDevice(anaData.getRefreshToken(), login);
        login.await();
        Location active = data(call(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), UserLocation_ActiveProfileService.NewInstance.getInstance(),
                UserLocation_ActiveProfileService.NewInstance.getInputData().setLatitude("-33.8571").setLongitude("151.2151")));
        assertEquals("-33.8571", active.getLatitude());
    }
}
