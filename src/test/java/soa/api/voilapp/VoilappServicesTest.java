/*
 * Checks the voilapp look-ups against data stored earlier in the same test. That data is a place
 * with country, postal code and city extras, a user with two reports of one cell, and a plan extra
 * on that user. Finding by name, postal code, nearest point and cell, app login and app info are
 * checked through their replies. The form and deployment services are checked by reading the
 * server's stores directly. One nanoTime tag serves as postal code, cell and username, so data
 * from other tests or runs cannot match.
 */
package soa.api.voilapp;

import static org.junit.Assert.assertEquals;

import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import soa.api.common.Extra;
import soa.api.common.GeoTarget;
import soa.api.common.services.ResourceId;
import soa.api.place.Place;
import soa.api.place.Place_CreateService;
import soa.api.resource.Resource;
import soa.api.user.User_CreateService;
import soa.api.user.User_UpdateService;
import soa.api.user.location.Location;
import soa.api.user.location.UserLocation_UpdateService;
import soa.api.voilapp.ui.Voilapp_DeployService;

@RunWith(RobolectricTestRunner.class)
public class VoilappServicesTest extends ServerTestSupport {

    @Test
    public void theAppsLookUpsAnswerFromWhatIsStored() throws Exception {
        GeoQAuthenticate auth = loginAsApplication("voilapp");
        String tag = "v" + System.nanoTime();
        // The extras are JSON text of name and value pairs. The postal code takes the tag, so the
        // postal-code search below can have only one hit.
        Place louvre = data(call(auth, Place_CreateService.NewInstance.getInstance(), Place_CreateService.NewInstance.getInputData()
                .setName("Louvre " + tag).setLatitude("-48.8606").setLongitude("-102.3376").setExtra("[{\"name\":\"countryCode\",\"value\":\"FR\"},"
                        + "{\"name\":\"postalCode\",\"value\":\"" + tag + "\"},{\"name\":\"city\",\"value\":\"Paris\"}]")));

        // The name is searched lower-cased as "louvre " plus the tag. The service is therefore
        // expected to match part of a name regardless of case, filtered by country code FR.
        List<Place> byName = data(call(auth, Voilapp_FindLocationService.NewInstance.getInstance(), Voilapp_FindLocationService.NewInstance.getInputData().setLocation("louvre " + tag).setCountryCode("FR")));
        assertEquals(louvre.getResourceId(), byName.get(0).getResourceId());
        List<Place> byCode = data(call(auth, Voilapp_FindPostalCodeService.NewInstance.getInstance(), Voilapp_FindPostalCodeService.NewInstance.getInputData().setPostalCode(tag).setCountryCode("FR")));
        assertEquals(1, byCode.size());
        // The point is 0.0001° off the place on each axis. This look-up and the tracking one both
        // expect this place as the nearest, reporting its id and extras.
        GeoTarget target = data(call(auth, Voilapp_GeoTargetInfoService.NewInstance.getInstance(), Voilapp_GeoTargetInfoService.NewInstance.getInputData().setLatitude("-48.8607").setLongitude("-102.3377")));
        assertEquals(louvre.getResourceId(), target.getCriteriaId());
        assertEquals("FR", target.getCountryCode());
        TrackingInfo tracking = data(call(auth, Voilapp_TrackingInfoService.NewInstance.getInstance(), Voilapp_TrackingInfoService.NewInstance.getInputData().setLatitude("-48.8607").setLongitude("-102.3377")));
        assertEquals("Paris", tracking.getCity());

        String user = ((soa.api.user.Data) data(call(auth, User_CreateService.NewInstance.getInstance(), User_CreateService.NewInstance.getInputData().setUsername(tag).setPassword("pw")))).getResourceId();
        // Two reports with the same longitude and the same mcc and cell extras, at latitudes 10.0
        // and 10.2.
        for (String latitude : new String[] {"10.0", "10.2"}) {
            call(auth, UserLocation_UpdateService.NewInstance.getInstance(), UserLocation_UpdateService.NewInstance.getInputData().setResourceId(user)
                    .setLatitude(latitude).setLongitude("20.0").setExtra("[{\"name\":\"mcc\",\"value\":\"208\"},{\"name\":\"cell\",\"value\":\"" + tag + "\"}]"));
        }
        Location cell = data(call(auth, Voilapp_FindLocationCellService.NewInstance.getInstance(), Voilapp_FindLocationCellService.NewInstance.getInputData().setMcc("208").setCell(tag)));
        // The cell's latitude is the mean of the matching reports, (10.0 + 10.2) / 2 = 10.1. It is
        // compared with a small tolerance because it is parsed from text into a double.
        assertEquals(10.1, Double.parseDouble(cell.getLatitude()), 1e-9);

        call(auth, User_UpdateService.NewInstance.getInstance(), User_UpdateService.NewInstance.getInputData().setResourceId(user).setExtra("[{\"name\":\"plan\",\"value\":\"pro\"}]"));
        // With the right password the reply is the user's extras, where plan was just set to pro.
        List<Extra> login = data(call(auth, Voilapp_LoginAppService.NewInstance.getInstance(), Voilapp_LoginAppService.NewInstance.getInputData().setUsername(tag).setPassword("pw")));
        assertEquals("pro", login.get(0).getValue());
        // The same user with a wrong password must give error code 1004.
        assertEquals("1004", call(auth, Voilapp_LoginAppService.NewInstance.getInstance(), Voilapp_LoginAppService.NewInstance.getInputData().setUsername(tag).setPassword("no")).error.getCode());
        Resource app = data(call(auth, Voilapp_InfoAppService.NewInstance.getInstance(), Voilapp_InfoAppService.NewInstance.getInputData()));
        // App info under an application login must name the api key that login used.
        assertEquals(APIKEY, app.getResourceId());

        List<ResourceId> form = data(call(auth, Voilapp_SendFormService.NewInstance.getInstance(), Voilapp_SendFormService.NewInstance.getInputData().setForm("{\"email\":\"ana@mail.example\"}")));
        assertEquals("ana@mail.example", server.store("voilapp.send-form").get(form.get(0).getResourceId()).getAsJsonObject("form").get("email").getAsString());
        // The deployment text is sent through withExtra and read back as the stored item's
        // description.
        List<ResourceId> deployed = data(call(auth, Voilapp_DeployService.NewInstance.getInstance(), Voilapp_DeployService.NewInstance.getInputData().withExtra("ui v2")));
        assertEquals("ui v2", server.store("voilapp.ui.deploy").get(deployed.get(0).getResourceId()).get("description").getAsString());
    }
}
