/*
 * Checks the profiler model in memory, without a server. It covers segments built from AND and OR
 * groups and which geohabits affect them, and the limits and level rules of day, month and heat
 * grids. It also covers de-duplication of locations, the keep-the-first rule of the account types,
 * and how user profiles merge habits and format records. Each test builds its objects directly.
 */
package soa.api.profiler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import soa.api.common.Location;
import soa.api.profiler.heat.DayHeatGrid;
import soa.api.profiler.heat.MonthHeatGrid;

public class ProfilerModelTest {

    @Test
    public void segmentsAreAffectedByTheGeohabitsOfTheirGroups() {
        // The AND group lists geohabits 1 and 2 at level "medium". The OR group maps geohabit 7 to
        // the metadata value "gym".
        Segment segment = new SegmentBuilder().setId("s1").setName("Sporty").setType(Segment.AND_TYPE)
                .addAndGroup(GroupFactory.createAndGroupWithGeohabitsWithMinLevel().addGeoHabit(new Integer[] {1, 2}, "medium"))
                .addOrGroup(GroupFactory.createOrGroupWithGeohabits().addGeoHabit(7, new String[] {"gym"}))
                .build();

        assertEquals("CONTAINS_GEOHABITS_MIN_LEVELS", segment.getAndGroups().get(0).getType());
        assertEquals("medium", segment.getAndGroups().get(0).getLevels().get(2));
        assertEquals(Arrays.asList("gym"), segment.getOrGroups().get(0).getMetadataValues().get(7));
        // A segment is affected when any of its groups names the geohabit: 2 comes from the AND
        // group and 7 from the OR group. Neither names 9, and an empty segment is affected by
        // nothing.
        assertTrue(segment.isSegmentAffectedByGeohabit(2));
        assertTrue(segment.isSegmentAffectedByGeohabit(7));
        assertFalse(segment.isSegmentAffectedByGeohabit(9));
        assertFalse(new SegmentBuilder().build().isSegmentAffectedByGeohabit(1));
    }

    @Test
    public void gridsKeepTheirLimitsAndLevels() {
        DayGrid day = new DayGrid();
        // Repeating the same first two arguments is refused. A call with a new second argument and
        // a null place is accepted, and the call with 12 is refused. Only the two accepted calls
        // reach getPlaces, where the null place is listed as "-".
        assertTrue(day.addGeohabit(7, 9, 30, null, "home", "ezjmgu", "40.1", "-3.2"));
        assertFalse(day.addGeohabit(7, 9, 10, null, "home", "ezjmgu", "40.1", "-3.2"));
        assertTrue(day.addGeohabit(7, 10, 10, null, null, "ezjmgu", "40.1", "-3.2"));
        assertFalse(day.addGeohabit(7, 12, 10, null, "home", "ezjmgu", "40.1", "-3.2"));
        assertEquals(Arrays.asList("home", "-"), day.getPlaces());

        MonthGrid month = new MonthGrid();
        // The month grid keeps the highest level seen for a geohabit. Low, then high, then medium
        // leaves "high", with one entry.
        month.addGeohabit(4, "low", null);
        month.addGeohabit(4, "high", null);
        month.addGeohabit(4, "medium", null);
        assertEquals("high", month.getLevels().get(4));
        assertEquals(1, month.getGeohabits().size());

        DayHeatGrid dayHeat = new DayHeatGrid();
        // Ten morning geohashes g0 to g9 are added, and g5 is then seen again, so its value
        // becomes 2. Adding "new" pushes out g0, the oldest of the ones seen least.
        for (int i = 0; i < 10; i++) {
            dayHeat.addHeatGeohash(DayHeatGrid.MORNING, "g" + i, i);
        }
        dayHeat.addHeatGeohash(DayHeatGrid.MORNING, "g5", 20);
        dayHeat.addHeatGeohash(DayHeatGrid.MORNING, "new", 30);
        assertEquals(Integer.valueOf(2), dayHeat.getGeohashMorning().get("g5"));
        assertFalse("the oldest of the least seen goes", dayHeat.getGeohashMorning().containsKey("g0"));
        MonthHeatGrid monthHeat = new MonthHeatGrid();
        // Seven night geohashes leave only five in the grid. A slot number the grid does not know,
        // 9, returns 0.
        for (int i = 0; i < 7; i++) {
            monthHeat.addHeatGeohash(MonthHeatGrid.NIGHT, "g" + i);
        }
        assertEquals(5, monthHeat.getGeohashNight().size());
        assertEquals(0, monthHeat.addHeatGeohash(9, "g"));

        DayGridLocations locations = new DayGridLocations();
        Location madrid = location("ES", "Madrid", "Madrid");
        // Locations count as duplicates when country, region and city all match, so a second
        // Madrid is refused while Alcala is accepted.
        assertTrue(locations.addLocation(madrid));
        assertFalse(locations.addLocation(location("ES", "Madrid", "Madrid")));
        assertTrue(locations.addLocation(location("ES", "Madrid", "Alcala")));
    }

    private static Location location(String country, String region, String city) {
        Location location = new Location();
        location.setCountry(country);
        location.setRegion(region);
        location.setCity(city);
        return location;
    }

    @Test
    public void accountsKeepOneGridForEachMonthOrDay() {
        GeoGridConsolidatedAccount consolidated = new GeoGridConsolidatedAccount();
        MonthGrid march = new MonthGrid();
        consolidated.addMonthGrid(1, new MonthGrid());
        // A second grid for month 3 is ignored: the first one stays and there are two months in
        // all.
        consolidated.addMonthGrid(3, march);
        consolidated.addMonthGrid(3, new MonthGrid());
        assertSame(march, consolidated.getMonth(3));
        assertEquals(2, consolidated.getMonthGrids().size());

        GeoGridConsolidatedAccountNew consolidatedNew = new GeoGridConsolidatedAccountNew();
        // The new account stamps the month number onto the grid, so month 2's grid reports 2.
        consolidatedNew.addMonthGrid(1, new MonthGrid());
        consolidatedNew.addMonthGrid(2, new MonthGrid());
        assertEquals(2, consolidatedNew.getMonth(2).getMonth());

        GridSegmentsAccount segments = new GridSegmentsAccount();
        // The segments account also keeps one grid per month, so the repeat for month 2 leaves two
        // grids.
        segments.addMonthGrid(1, new MonthSegmentsGrid());
        segments.addMonthGrid(2, new MonthSegmentsGrid());
        segments.addMonthGrid(2, new MonthSegmentsGrid());
        assertEquals(2, segments.getMonthGrids().size());

        GeoLocationsAccount days = new GeoLocationsAccount();
        // Day lookup returns the grid stamped with its day, and null for a day never added.
        days.addDayGrid(1, new DayGridLocations());
        days.addDayGrid(4, new DayGridLocations());
        assertEquals(4, days.getDay(4).getDay());
        assertNull(days.getDay(5));

        GeoGridAccount account = new GeoGridAccount();
        DayGrid monday = new DayGrid();
        // Both grids go under key 6, and the first one, with day of week 2, is kept.
        account.addDayGrid(6, 2, monday);
        account.addDayGrid(6, 3, new DayGrid());
        assertEquals(2, account.getDay(6).getDayOfWeek());
    }

    @Test
    public void userProfilesMergeHabitsWhoseLevelOnlyRises() {
        UserProfile profile = new UserProfile();
        profile.setResourceId("u1");
        // findUserHabit("sport") returns "home.sport", so "sport" merges into that habit. Its
        // level goes from low to high, and the later medium is ignored because levels only rise.
        // That leaves two habits.
        profile.addGeohabit("home.sport", "low");
        profile.addGeohabit("sport", "high");
        profile.addGeohabit("sport", "medium");
        profile.addGeohabit("work.office", "medium");

        assertEquals(2, profile.getUserHabits().size());
        assertEquals("high", profile.findLevel("sport"));
        assertEquals("home.sport", profile.findUserHabit("sport").getName());
        assertNull(profile.findLevel("shopping"));
        // The header is "id" plus the habit names. The record is the resource id plus the levels,
        // in the same order, and toString joins name:level pairs with commas.
        assertArrayEquals(new String[] {"id", "home.sport", "work.office"}, profile.formatHeaderNonStatic());
        assertArrayEquals(new String[] {"u1", "high", "medium"}, profile.formatToRecord());
        assertEquals("home.sport:high,work.office:medium", profile.toString());

        UserSegments segments = new UserSegments();
        segments.addSegment("travel", "Travellers");
        // Segments are not de-duplicated: adding the same key twice gives two entries.
        segments.addSegment("travel", "Travellers");
        assertEquals(2, segments.getUserSegments().size());
        assertEquals("Travellers", segments.getUserSegments().get(1).getSegmentName());
    }
}
