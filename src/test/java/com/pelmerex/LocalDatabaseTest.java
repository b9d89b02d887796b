/*
 * Exercises LocalDatabaseWithSharedPreferences on a private SharedPreferences file under
 * Robolectric. Plain strings, Android locations and beans are saved by key and read back, then
 * removed with deleteData, and missing keys are expected to read as null. Maps are written to
 * files and read back through the Context: plain locations, stay candidates and relevant places. A
 * file holding classes other than the stored ones is expected to read as null.
 */
package com.pelmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import soa.api.profiler.UserProfile;
import soa.api.user.NetworkData;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final LocalDatabaseWithSharedPreferences db =
            new LocalDatabaseWithSharedPreferences(context.getSharedPreferences("geoq-test", Context.MODE_PRIVATE));

    @Test
    public void keepsValuesLocationsAndBeansByKey() {
        db.saveData("refreshToken", "abc");
        // Accuracy and time are set as well as the coordinates, so the round trip checks that they
        // survive too.
        android.location.Location location = new android.location.Location("gps");
        location.setLatitude(40.5);
        location.setLongitude(-3.25);
        location.setAccuracy(12);
        location.setSpeed(3);
        location.setTime(1234);
        db.saveLocation(location, "last_location");
        NetworkData network = new NetworkData(true, "https://speed.example/file");
        db.saveDataNetwork(network, "networkData");
        UserProfile profile = new UserProfile();
        profile.addGeohabit("home.sport", "medium");
        db.saveUserProfile(profile, "userProfile");

        assertEquals("abc", db.readData("refreshToken"));
        android.location.Location read = db.retrieveLocation("last_location");
        // A delta of 0 demands exact equality. 40.5, -3.25 and 12 are all exactly representable in
        // binary, so the stored form must keep them without loss.
        assertEquals(40.5, read.getLatitude(), 0);
        assertEquals(-3.25, read.getLongitude(), 0);
        assertEquals(12, read.getAccuracy(), 0);
        assertEquals(1234, read.getTime());
        assertEquals("https://speed.example/file", db.retrieveNetworkData("networkData").getResource());
        assertEquals("medium", db.retrieveUserProfile("userProfile").findLevel("sport"));
        // getAll is expected to list every key written above, whichever save method stored it.
        assertTrue(db.getAll().keySet().containsAll(java.util.Arrays.asList("refreshToken", "last_location", "networkData", "userProfile")));

        db.deleteData("refreshToken");
        // After deletion the key is gone both from readData and from getAll.
        assertNull(db.readData("refreshToken"));
        assertFalse(db.getAll().containsKey("refreshToken"));
        // A key that was never written gives a null location.
        assertNull(db.retrieveLocation("missing"));
    }

    @Test
    public void keepsSerializedMapsInFiles() {
        Map<String, Location> locations = new HashMap<>();
        locations.put("1", new Location("40.1", "-3.1", "5"));
        // Each map is written to a file under the given name; candidates and positions have their
        // own write and read pair.
        db.saveMap(context, "locations", locations);
        Map<String, GeoQCandidateStay> candidates = new HashMap<>();
        // The same string keys the map and builds both the candidate and its stay.
        GeoQCandidateStay candidate = new GeoQCandidateStay("ezjmgu");
        candidate.setArrStays(new ArrayList<>(java.util.Collections.singletonList(new GeoQStay("ezjmgu"))));
        candidates.put("ezjmgu", candidate);
        db.writeCandidates(context, "candidates", candidates);
        Map<String, GeoQRelevantPlace> places = new HashMap<>();
        GeoQRelevantPlace place = new GeoQRelevantPlace("ezjmgv");
        // A numStays of 4 checks that a counted field survives the file round trip.
        place.setNumStays(4);
        places.put("ezjmgv", place);
        db.writePositions(context, "positions", places);

        assertEquals("40.1", db.readMap(context, "locations").get("1").getLatitude());
        assertEquals(1, db.readCandidates(context, "candidates").get("ezjmgu").getArrStays().size());
        assertEquals(4, db.readPositions(context, "positions").get("ezjmgv").getNumStays());
        // A name that was never written reads back as null, not as an empty map.
        assertNull(db.readMap(context, "never-written"));

        // a file that holds other classes than the stored ones is not read back
        Map foreign = new HashMap<>();
        // The raw Map type lets a StringBuilder be stored where saveMap expects locations, and
        // readMap is then expected to return null rather than a map holding a value of the wrong
        // type.
        foreign.put("1", new StringBuilder("not a location"));
        db.saveMap(context, "foreign", foreign);
        assertNull(db.readMap(context, "foreign"));
    }
}
