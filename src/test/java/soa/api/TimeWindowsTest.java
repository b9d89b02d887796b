/*
 * Checks that places, geohash cells and triggers decide whether they are active by weekday, hour
 * range and event dates in the zone passed in, not in the JVM's default zone. The default is moved
 * to a zone with a different weekday and restored after each test, because it is global to the
 * JVM.
 */
package soa.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

import soa.api.common.Event;
import soa.api.geohish.GeohashCell;
import soa.api.geohish.Place;
import soa.api.trigger.Trigger;

public class TimeWindowsTest {

    // 25 hours apart: the weekday always differs between the two
    private static final String ZONE = "Pacific/Kiritimati";
    private final TimeZone jvmZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(jvmZone);
    }

    @Test
    public void placesCellsAndTriggersAreActiveOnTheirDaysHoursAndEvents() {
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Pago_Pago"));
        // Today and the next day are taken in the tested zone. notNow picks the hour window
        // 20:00-20:59 before noon and 01:00-01:59 from noon on, so the window never holds the
        // current hour.
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(ZONE));
        String today = now.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH).toLowerCase();
        String otherDay = now.plusDays(1).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
        String notNow = now.getHour() < 12 ? "20:00" : "01:00";
        Event current = new Event("2000-01-01 00:00:00", "2999-01-01 00:00:00");
        Event past = new Event("2000-01-01 00:00:00", "2000-01-02 00:00:00");

        Place place = new Place();
        GeohashCell cell = new GeohashCell();
        Trigger trigger = new Trigger();
        place.setDays(today);
        cell.setDays(today + "," + otherDay);
        trigger.setDays(today);
        assertTrue(place.isActive(ZONE));
        assertTrue(cell.isActive(ZONE));
        assertTrue(trigger.isActive(ZONE));

        // A whole-day window keeps the place active, the cell's window excludes the current hour,
        // and a trigger set only for the other day is inactive.
        place.setTimeFrom("00:00");
        place.setTimeTo("23:59");
        cell.setTimeFrom(notNow);
        cell.setTimeTo(notNow.replace(":00", ":59"));
        trigger.setDays(otherDay);
        assertTrue(place.isActive(ZONE));
        assertFalse(cell.isActive(ZONE));
        assertFalse(trigger.isActive(ZONE));

        // One current event among past ones keeps the place active. A trigger with no days and
        // only a past event is not active.
        place.setEvents(Arrays.asList(past, current));
        trigger.setDays(null);
        trigger.setEvents(Collections.singletonList(past));
        assertTrue(place.isActive(ZONE));
        assertFalse(trigger.isActive(ZONE));
        // With no events and its start time cleared, the cell is still inactive.
        cell.setEvents(Collections.emptyList());
        cell.setTimeFrom(null);
        assertFalse(cell.isActive(ZONE));
    }
}
