/*
 * Checks DateFormater's validators and converters against fixed strings. comprobar handles
 * date-and-time text, while comprobarFecha and isLogical handle dates alone. It then covers zone
 * shifts, format conversion, hour differences and time of day. The expected shifts follow the
 * standard rules of the named time zones, including days on which daylight saving starts or ends.
 */
package soa.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class DateFormaterTest {

    @Test
    public void checksDatesInTheirSeveralForms() {
        assertTrue(DateFormater.comprobar("15/06/2021 10:30"));
        // A one-digit day is accepted here, unlike in comprobarFecha below, which rejects
        // 1/6/2021.
        assertTrue(DateFormater.comprobar("5/06/2021 10:30"));
        assertFalse("month 00, two-digit day", DateFormater.comprobar("15/00/2021 10:30"));
        assertFalse("month 00, one-digit day", DateFormater.comprobar("5/00/2021 10:30"));
        assertFalse(DateFormater.comprobar("15/13/2021 10:30"));
        // With the second argument true, the date must also lie after now, so only the far-future
        // date passes.
        assertTrue("a later date", DateFormater.comprobar("15/06/2999 10:30", true));
        assertFalse("an earlier date", DateFormater.comprobar("15/06/2001 10:30", true));

        assertTrue(DateFormater.comprobarFecha("15/06/2021"));
        assertTrue(DateFormater.comprobarFecha("15-06-2021"));
        // The day comes first, so 13 is read as a month and refused.
        assertFalse(DateFormater.comprobarFecha("05-13-2021"));
        assertFalse(DateFormater.comprobarFecha("05-99-2021"));
        assertFalse(DateFormater.comprobarFecha("1/6/2021"));
        assertFalse("no 31 February", DateFormater.comprobarFecha("31/02/2020"));

        // 2024 is a leap year and 2023 is not, so 29 February passes only for 2024.
        assertTrue(DateFormater.isLogical("29/02/2024", "/"));
        assertFalse(DateFormater.isLogical("29/02/2023", "/"));
        assertFalse(DateFormater.isLogical("30/02/2024", "/"));
        assertFalse(DateFormater.isLogical("31/04/2021", "/"));
        assertFalse(DateFormater.isLogical("10/13/2021", "/"));
        assertFalse("no day 0", DateFormater.isLogical("00/06/2021", "/"));
    }

    @Test
    public void convertsBetweenZonesAndFormats() {
        String pattern = DateFormater.MK_FECHA_VOILAPP;
        // Madrid is UTC+2 in July and UTC+1 in January, so noon becomes 10:00 and 11:00 UTC.
        assertEquals("2021-07-01 10:00:00", DateFormater.getFechaTimezone("2021-07-01 12:00:00", pattern, "Europe/Madrid", "UTC"));
        assertEquals("2021-01-15 11:00:00", DateFormater.getFechaTimezone("2021-01-15 12:00:00", pattern, "Europe/Madrid", "UTC"));
        // wall times next to a daylight-saving switch
        assertEquals("2021-03-28 00:30:00", DateFormater.getFechaTimezone("2021-03-28 01:30:00", pattern, "Europe/Madrid", "UTC"));
        // New York moved to UTC-4 at 02:00 on 14 March 2021, so 05:00 gives 09:00 UTC. On 7
        // November it was back at UTC-5 by 03:00, so 03:00 gives 08:00 UTC.
        assertEquals("2021-03-14 09:00:00", DateFormater.getFechaTimezone("2021-03-14 05:00:00", pattern, "America/New_York", "UTC"));
        assertEquals("2021-11-07 08:00:00", DateFormater.getFechaTimezone("2021-11-07 03:00:00", pattern, "America/New_York", "UTC"));
        // The string is read as UTC into a Date, then printed in Madrid summer time, two hours
        // ahead.
        Date noonUtc = DateFormater.getFechaTimezone("2021-07-01 12:00:00", pattern, "UTC");
        assertEquals("2021-07-01 14:00:00", DateFormater.getFechaTimezone(noonUtc, pattern, "Europe/Madrid"));

        assertEquals("2021-06-15", DateFormater.getFecha("15/06/2021", DateFormater.MK_FECHA, DateFormater.MK_FECHA_VOILAPP_DAY));
        Date start = DateFormater.getFecha("2021-06-15 08:10:00", pattern);
        Date end = DateFormater.getFecha("2021-06-15 11:40:00", pattern);
        // From 08:10 to 11:40 is 3 h 30 min, and the expected 3 shows the part hour is dropped. A
        // null date gives -1.
        assertEquals(3, DateFormater.diferenciaFechas(end, start));
        assertEquals(-1, DateFormater.diferenciaFechas(null, start));
        assertEquals("08:10", DateFormater.getTiempo(start));
    }
}
