/*
 * Exercises the layer services end to end on the test server. It creates a layer and a place,
 * attaches the place through an update, reads the layer back, generates KML into the server's
 * "storage" store, subscribes and unsubscribes an id, and checks count against list before and
 * after a delete. State passes between calls only through the ids returned by the create calls.
 * The KML content is read straight from the server store, not through a service.
 */
package soa.api.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import soa.api.common.services.Count;
import soa.api.common.services.ResourceId;
import soa.api.place.Place;
import soa.api.place.Place_CreateService;

@RunWith(RobolectricTestRunner.class)
public class LayerServicesTest extends ServerTestSupport {

    @Test
    public void layersHoldPlacesAndSubscribers() throws Exception {
        GeoQAuthenticate auth = loginAsApplication("layers");
        // The nanosecond suffix keeps the name distinct, so the subscription check can match it
        // against this layer.
        String name = "Museums " + System.nanoTime();
        String layerId = ((ResourceId) data(call(auth, Layer_CreateService.NewInstance.getInstance(),
                Layer_CreateService.NewInstance.getInputData().setName(name).setDescription("Art").setIcon("museum.png")))).getResourceId();
        Place prado = data(call(auth, Place_CreateService.NewInstance.getInstance(), Place_CreateService.NewInstance.getInputData()
                .setName("Prado").setLatitude("40.4138").setLongitude("-3.6921")));

        // One update both attaches the place by id and changes the description; the info read
        // below checks both.
        call(auth, Layer_UpdateService.NewInstance.getInstance(), Layer_UpdateService.NewInstance.getInputData()
                .setResourceId(layerId).setAddPlacesIds(prado.getResourceId()).setDescription("Art museums"));
        Layer layer = data(call(auth, Layer_InfoService.NewInstance.getInstance(), Layer_InfoService.NewInstance.getInputData().setResourceId(layerId)));
        assertEquals("Art museums", layer.getDescription());
        // The place total comes back as a string, "1" after the single place is added.
        assertEquals("1", layer.getTotalPlaces());
        // KML generation returns only an id; the content itself is looked up in the server store
        // on the next line.
        String kmlId = ((ResourceId) data(call(auth, Layer_GenerateKmlService.NewInstance.getInstance(),
                Layer_GenerateKmlService.NewInstance.getInputData().setResourceId(layerId)))).getResourceId();
        JsonObject kml = server.store("storage").get(kmlId);
        // KML writes coordinates as longitude then latitude, so the place's -3.6921 and 40.4138
        // appear in that order.
        assertTrue(kml.get("content").getAsString().contains("<name>Prado</name><Point><coordinates>-3.6921,40.4138</coordinates>"));

        // "user-7" is a plain id string, not a created user; subscribe, list and unsubscribe work
        // from the id alone.
        call(auth, Layer_SubscribeService.NewInstance.getInstance(), Layer_SubscribeService.NewInstance.getInputData().setResourceId(layerId).setId("user-7"));
        List<Layer> subscribed = data(call(auth, Layer_SubscriptionService.NewInstance.getInstance(), Layer_SubscriptionService.NewInstance.getInputData().setId("user-7")));
        assertEquals(name, subscribed.get(0).getName());
        call(auth, Layer_UnsubscribeService.NewInstance.getInstance(), Layer_UnsubscribeService.NewInstance.getInputData().setResourceId(layerId).setId("user-7"));
        assertTrue(((List<?>) data(call(auth, Layer_SubscriptionService.NewInstance.getInstance(),
                Layer_SubscriptionService.NewInstance.getInputData().setId("user-7")))).isEmpty());

        Count before = data(call(auth, Layer_CountService.NewInstance.getInstance(), Layer_CountService.NewInstance.getInputData()));
        // A page of 100 from offset 0 equals the count only while there are at most 100 layers.
        List<Layer> listed = data(call(auth, Layer_ListService.NewInstance.getInstance(), Layer_ListService.NewInstance.getInputData().setItems("100").setOffset("0")));
        assertEquals(Integer.parseInt(before.getTotalItems()), listed.size());
        call(auth, Layer_DeleteService.NewInstance.getInstance(), Layer_DeleteService.NewInstance.getInputData().setResourceId(layerId));
        Count after = data(call(auth, Layer_CountService.NewInstance.getInstance(), Layer_CountService.NewInstance.getInputData()));
        // The count must fall by exactly one after the delete.
        assertEquals(Integer.parseInt(before.getTotalItems()) - 1, Integer.parseInt(after.getTotalItems()));
    }
}
