/*
 * Checks the place services on the test server. One test takes a place through create, info,
 * update, list and delete. The other counts places, finds them by name, by distance and near a
 * user's stored location, reads a page, and deletes by list. Both create places through the create
 * helper, which tags them with a layer id unique to the test instance, so layer-filtered counts
 * and lists only see that test's places.
 */
package soa.api.place;

import static org.junit.Assert.assertEquals;

import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ServerTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import soa.api.common.services.Count;
import soa.api.common.services.ResourceId;
import soa.api.user.User_CreateService;
import soa.api.user.User_FindPlacesNearbyService;
import soa.api.user.location.UserLocation_UpdateLocationService;

@RunWith(RobolectricTestRunner.class)
public class PlaceServicesTest extends ServerTestSupport {

    private GeoQAuthenticate auth;
    /**
     * JUnit 4 builds a new instance per test method, so each test gets a fresh layer id and its
     * layer count starts from zero.
     */
    private final String layer = "layer-" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        auth = loginAsApplication("places");
    }

    /**
     * Every place gets the same description and layer, plus an extra field floor=2 sent as a JSON
     * array of name/value pairs. Info returns that field as a parsed list, as getExtra shows.
     */
    private Place create(String name, String latitude, String longitude) throws Exception {
        return data(call(auth, Place_CreateService.NewInstance.getInstance(), Place_CreateService.NewInstance.getInputData()
                .setName(name).setDescription("A place").setLatitude(latitude).setLongitude(longitude).setLayerId(layer)
                .setExtra("[{\"name\":\"floor\",\"value\":\"2\"}]")));
    }

    @Test
    public void placesRoundTripWhatWasSent() throws Exception {
        Place created = create("Sol", "40.4169", "-3.7035");

        Place info = data(call(auth, Place_InfoService.NewInstance.getInstance(),
                Place_InfoService.NewInstance.getInputData().setResourceId(created.getResourceId())));
        assertEquals("Sol", info.getName());
        assertEquals("40.4169", info.getLatitude());
        assertEquals("2", info.getExtra().get(0).getValue());

        // The update sends only a new name, and the list check below shows that the description
        // from create is kept.
        call(auth, Place_UpdateService.NewInstance.getInstance(), Place_UpdateService.NewInstance.getInputData()
                .setResourceId(created.getResourceId()).setName("Puerta del Sol"));
        List<Place> listed = data(call(auth, Place_ListService.NewInstance.getInstance(),
                Place_ListService.NewInstance.getInputData().setLayerId(layer).setItems("10").setOffset("0")));
        assertEquals(1, listed.size());
        assertEquals("Puerta del Sol", listed.get(0).getName());
        assertEquals("A place", listed.get(0).getDescription());

        // Delete returns the list of removed ids, here holding the one place.
        List<ResourceId> deleted = data(call(auth, Place_DeleteService.NewInstance.getInstance(),
                Place_DeleteService.NewInstance.getInputData().setResourceId(created.getResourceId())));
        assertEquals(created.getResourceId(), deleted.get(0).getResourceId());
        // Info on a deleted id fails with error code "1002" instead of returning data.
        assertEquals("1002", call(auth, Place_InfoService.NewInstance.getInstance(),
                Place_InfoService.NewInstance.getInputData().setResourceId(created.getResourceId())).error.getCode());
    }

    @Test
    public void placesAreCountedFoundByNameAndByDistance() throws Exception {
        Place sol = create("Sol", "40.4169", "-3.7035");
        create("Retiro", "40.4153", "-3.6845");
        create("Sagrada Familia", "41.4036", "2.1744");

        Count count = data(call(auth, Place_CountService.NewInstance.getInstance(), Place_CountService.NewInstance.getInputData().setLayerId(layer)));
        // The count comes back as a string: "3" for the three places in this layer.
        assertEquals("3", count.getTotalItems());
        // The lower-case, partial name "sagrada" still finds "Sagrada Familia" as the first
        // result.
        List<Place> byName = data(call(auth, Place_FindPlacenameService.NewInstance.getInstance(),
                Place_FindPlacenameService.NewInstance.getInputData().setName("sagrada")));
        assertEquals("Sagrada Familia", byName.get(0).getName());
        // The search point sits beside Sol. A distance of 5000 takes in Sol and the nearby Retiro
        // but not the far-off third place, hence two results.
        List<Place> near = data(call(auth, Place_NearbyService.NewInstance.getInstance(), Place_NearbyService.NewInstance.getInputData()
                .setLatitude("40.4168").setLongitude("-3.7038").setDistance("5000").setLayerId(layer)));
        assertEquals(2, near.size());
        // Two items from offset 2 gives the third place created, so this check relies on the list
        // keeping creation order.
        List<Place> onePage = data(call(auth, Place_ListService.NewInstance.getInstance(),
                Place_ListService.NewInstance.getInputData().setLayerId(layer).setItems("2").setOffset("2")));
        assertEquals("Sagrada Familia", onePage.get(0).getName());

        soa.api.user.Data user = data(call(auth, User_CreateService.NewInstance.getInstance(),
                User_CreateService.NewInstance.getInputData().setUsername("near-" + layer)));
        // The user's stored location is set next to the third place; the user-based search below
        // starts from it.
        call(auth, UserLocation_UpdateLocationService.NewInstance.getInstance(), UserLocation_UpdateLocationService.NewInstance.getInputData()
                .setResourceId(user.getResourceId()).setLatitude("41.4").setLongitude("2.17"));
        // Only Sagrada Familia lies within 1000 of the user's point, giving one result.
        List<Place> nearUser = data(call(auth, User_FindPlacesNearbyService.NewInstance.getInstance(),
                User_FindPlacesNearbyService.NewInstance.getInputData().setResourceId(user.getResourceId()).setDistance("1000")));
        assertEquals(1, nearUser.size());
        assertEquals("Sagrada Familia", nearUser.get(0).getName());

        // withExtra carries the ids to delete. Removing Sol leaves a count of "2".
        List<ResourceId> deleted = data(call(auth, Place_DeleteListService.NewInstance.getInstance(),
                Place_DeleteListService.NewInstance.getInputData().withExtra(sol.getResourceId())));
        assertEquals(sol.getResourceId(), deleted.get(0).getResourceId());
        count = data(call(auth, Place_CountService.NewInstance.getInstance(), Place_CountService.NewInstance.getInputData().setLayerId(layer)));
        assertEquals("2", count.getTotalItems());
    }
}
