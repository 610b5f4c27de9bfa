/*
 * Checks the spellings TimeOnly.parse accepts, its 12-hour, military, JSON and toString forms, and
 * ordering between times.
 */
package net.jalmetor.chrono;

import static org.junit.Assert.*;

import org.junit.Test;

public class TimeOnlyTest {
    @Test
    public void parsesCommonSpellingsAndPrintsTwelveHourMilitaryAndJson() {
        TimeOnly eight = new TimeOnly(8, 0, 0);
        assertEquals(eight, TimeOnly.parse("8am"));
        assertEquals(eight, TimeOnly.parse("8 am"));
        assertEquals(eight, TimeOnly.parse("8:00am"));
        // A bare hour with no meridian is read as that hour on the 24-hour clock, 8:00.
        assertEquals(eight, TimeOnly.parse("8"));
        assertEquals(new TimeOnly(20, 30, 0), TimeOnly.parse("8:30 pm"));
        assertEquals(new TimeOnly(13, 45, 0), new TimeOnly("13:45"));
        // "12am" is midnight, hour 0.
        assertEquals(new TimeOnly(0, 0, 0), TimeOnly.parse("12am"));
        // Words it does not understand give null rather than an exception.
        assertNull(TimeOnly.parse("noon"));

        TimeOnly evening = TimeOnly.parse("8:30 pm");
        assertEquals(8, evening.getHourAs12Hour());
        assertEquals(Meridian.PM, evening.getMeridian());
        assertEquals("8:30 PM", evening.asHourMinuteMeridianString());
        assertEquals("20:30", evening.inMilitaryTime());
        assertEquals("08:00", eight.inMilitaryTime());
        // JSON is quoted 12-hour text with seconds and no padding on the hour.
        assertEquals("\"8:30:00 PM\"", evening.toJSONString());
        // Hour 0 reads as 12 on the 12-hour clock.
        assertEquals(12, new TimeOnly(0, 15, 0).getHourAs12Hour());
        // toString gives zero-padded 24-hour fields with milliseconds.
        assertEquals("13:05:30.250", new TimeOnly(13, 5, 30, 250).toString());
        assertTrue(eight.lessThan(evening));
    }
}
