/*
 * Runs one profiling scenario on the test server. A user gets one fast location update and three
 * full updates that carry country, region and city extras. The test then reads the stored
 * locations, the month's heat geohashes split by time of day, the country, region and city
 * counters, and the segments the user gets from joining a keyed group. The country name includes a
 * tag unique to the run, so the counters only include this user's updates.
 */
package soa.api.user;

import static org.junit.Assert.assertEquals;

import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import soa.api.common.Location;
import soa.api.common.services.ResourceId;
import soa.api.group.UserGroup_CreateService;
import soa.api.group.UserGroup_JoinService;
import soa.api.profiler.UserSegments;
import soa.api.profiler.heat.HeatGeohashes;
import soa.api.user.location.UserLocation_UpdateLocationFastService;
import soa.api.user.location.UserLocation_UpdateService;
import soa.api.user.maps.UserMaps_CitiesCounterService;
import soa.api.user.maps.UserMaps_CountriesCounterService;
import soa.api.user.maps.UserMaps_RegionsCounterService;

@RunWith(RobolectricTestRunner.class)
public class ProfilingServicesTest extends ServerTestSupport {

    @Test
    public void theUsersLocationsAreProfiledAndCounted() throws Exception {
        GeoQAuthenticate auth = loginAsApplication("profiling");
        String tag = "prof-" + System.nanoTime();
        String user = ((Data) data(call(auth, User_CreateService.NewInstance.getInstance(),
                User_CreateService.NewInstance.getInputData().setUsername(tag)))).getResourceId();
        // 2023-11-14 22:13:20 UTC (night) and 2023-11-15 08:00:00 UTC (morning)
        call(auth, UserLocation_UpdateLocationFastService.NewInstance.getInstance(), UserLocation_UpdateLocationFastService.NewInstance
                .getInputData().setResourceId(user).setLatitude("35.6586").setLongitude("139.7454").setTimestamp("1700000000"));
        // Kyoto appears twice and Osaka once, all at the same point and time, so only the city
        // extra differs. This is why the city counter gives two entries.
        String[] cities = {"Kyoto", "Kyoto", "Osaka"};
        for (String city : cities) {
            // Extras are a JSON array of name/value pairs, with the country value carrying the
            // tag.
            call(auth, UserLocation_UpdateService.NewInstance.getInstance(), UserLocation_UpdateService.NewInstance.getInputData()
                    .setResourceId(user).setLatitude("35.0116").setLongitude("135.7681").setTimestamp("1700035200")
                    .setExtra("[{\"name\":\"country\",\"value\":\"JP-" + tag + "\"},{\"name\":\"region\",\"value\":\"Kansai\"},{\"name\":\"city\",\"value\":\"" + city + "\"}]"));
        }

        List<Location> locations = data(call(auth, User_UserLocationsService.NewInstance.getInstance(),
                User_UserLocationsService.NewInstance.getInputData().setResourceId(user)));
        // Four locations: the fast update comes first in the list, followed by the three full
        // ones.
        assertEquals(4, locations.size());
        assertEquals("35.6586", locations.get(0).getLatitude());
        HeatGeohashes heat = data(call(auth, User_HeatGeohashesService.NewInstance.getInstance(),
                User_HeatGeohashesService.NewInstance.getInputData().setResourceId(user).setYear("2023").setMonth("11")));
        // The night bucket holds one geohash and the morning bucket another, since the three full
        // updates share one point. Nothing falls in the afternoon.
        assertEquals(Arrays.asList("xn76ggr"), heat.getNightHeats());
        assertEquals(Arrays.asList("xn0x1mx"), heat.getMorningHeats());
        assertEquals(0, heat.getAfternoonHeats().size());

        List<soa.api.user.location.Location> countries = data(call(auth, UserMaps_CountriesCounterService.NewInstance.getInstance(),
                UserMaps_CountriesCounterService.NewInstance.getInputData()));
        // The country count is 3, matching the three full updates; the fast update sends no
        // extras.
        assertEquals(Long.valueOf(3), countries.stream().filter(c -> c.getCountry().equals("JP-" + tag)).findFirst().get().getCount());
        List<soa.api.user.location.Location> regions = data(call(auth, UserMaps_RegionsCounterService.NewInstance.getInstance(),
                UserMaps_RegionsCounterService.NewInstance.getInputData().setCountry("JP-" + tag)));
        assertEquals("Kansai", regions.get(0).getRegion());
        List<soa.api.user.location.Location> byCity = data(call(auth, UserMaps_CitiesCounterService.NewInstance.getInstance(),
                UserMaps_CitiesCounterService.NewInstance.getInputData().setCountry("JP-" + tag).setRegion("Kansai")));
        assertEquals(2, byCity.size());
        // The first city entry has count 2, matching the two Kyoto updates.
        assertEquals(Long.valueOf(2), byCity.get(0).getCount());

        // The group key "travel" is what appears as the segment key once the user joins.
        String group = ((ResourceId) data(call(auth, UserGroup_CreateService.NewInstance.getInstance(),
                UserGroup_CreateService.NewInstance.getInputData().setName("Travellers").setKey("travel")))).getResourceId();
        call(auth, UserGroup_JoinService.NewInstance.getInstance(), UserGroup_JoinService.NewInstance.getInputData().setResourceId(group).setId(user));
        UserSegments segments = data(call(auth, User_UserSegmentsService.NewInstance.getInstance(),
                User_UserSegmentsService.NewInstance.getInputData().setResourceId(user)));
        assertEquals("travel", segments.getUserSegments().get(0).getSegmentKey());
    }
}
