/*
 * Checks small model classes without a server: the paging rules, parameter lookup in a process,
 * quota type and time-unit conversion, and how an app stamps its name on its keys. It also checks
 * the record forms of paging and keys, device lookups, and the network buffer check between two
 * locations.
 */
package soa.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import soa.api.common.services.Paging;
import soa.api.common.services.Parameter;
import soa.api.common.services.Process;
import soa.api.common.services.Value;
import soa.api.platform.core.ApiKey;
import soa.api.platform.core.App;
import soa.api.platform.core.Quota;
import soa.api.user.Device;
import soa.api.user.NetworkData;

@RunWith(RobolectricTestRunner.class)
public class RecordsModelTest {

    @Test
    public void recordsFollowTheirSmallRules() {
        // A null second value becomes an empty string in the record form.
        assertArrayEquals(new String[] {"10", "", "20"}, new Paging("10", null, "20").formatToRecord());
        // next is true while the third value is below the second and false once it reaches it. It
        // is true when there is no second value, and false when both values of the two-argument
        // form are null.
        assertTrue(new Paging("10", "40", "20").next());
        assertFalse(new Paging("10", "40", "40").next());
        assertTrue(new Paging("10", null, "0").next());
        assertFalse(new Paging(null, null).next());

        Process process = new Process();
        process.setParameter(new Parameter[] {new Parameter("lang", new Value("es"), Parameter.TYPE_PRIMITIVE_STRING, "java.lang.String")});
        // getParameter returns the named parameter's value as a string, and null for a name that
        // is not present.
        assertEquals("es", process.getParameter("lang"));
        assertNull(process.getParameter("missing"));

        Quota quota = new Quota("daily", Quota.QUOTA_TYPE_ROLLING_STR, Quota.QUOTA_TIME_UNIT_WEEK_STR, 2, 1000, null);
        assertEquals(Quota.QUOTA_TYPE_ROLLING, quota.getIntType());
        // A week is 168 hours, so 2 weeks give 336.
        assertEquals(336, quota.getTimeUnitInHours());
        quota.setType("unknown");
        // An unrecognised type string still reads as rolling.
        assertEquals(Quota.QUOTA_TYPE_ROLLING, quota.getIntType());

        HashMap<String, ApiKey> keys = new HashMap<>();
        ApiKey key = new ApiKey("web", ApiKey.AUTH_METHOD_SECRET_KEY_STR, "k-1", "daily");
        keys.put("web", key);
        // Building the app sets its name on every key in the map passed in; the app itself is not
        // kept.
        new App("shop", "Shop", "acme", keys);
        assertEquals("shop", keys.get("web").getAppName());
        // The auth-method constant is written as secret-key, and the unset fourth field as an
        // empty string.
        assertArrayEquals(new String[] {"web", "secret-key", "k-1", "", "daily"}, key.formatToRecord());

        HashMap<String, Long> places = new HashMap<>();
        places.put("p1", 10L);
        HashMap<String, Long> triggers = new HashMap<>();
        triggers.put("t1", 20L);
        Device device = new Device(null, 5L, places, triggers);
        assertTrue(device.hasPlace("p1"));
        assertTrue(device.hasTrigger("t1"));

        NetworkData network = new NetworkData(true, "https://speed.example/file");
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(40.0);
        here.setLongitude(-3.0);
        android.location.Location far = new android.location.Location("gps");
        far.setLatitude(40.01);
        far.setLongitude(-3.0);
        // 0.01 degree of latitude is about 1.1 km. With a buffer of 0 that move counts as out of
        // it, while a null first location does not.
        assertTrue("bufferInMeters is 0", network.isOutOfBuffer(far, here));
        assertFalse(network.isOutOfBuffer(null, here));
    }
}
