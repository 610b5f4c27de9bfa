/*
 * Checks DateOnly calendar arithmetic, Sunday-to-Saturday week bounds and week numbers. It also
 * checks conversion to the first and last moments of the day, the SQL and JSON forms, and a
 * serialization round trip through DateTimeTest.roundTrip.
 */
package net.jalmetor.chrono;

import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;

public class DateOnlyTest {
    @Test
    public void calendarDateArithmeticWeeksMomentsAndForms() throws Exception {
        DateOnly wed = new DateOnly(2024, Month.March, 13);
        assertEquals(DayOfWeek.Wednesday, wed.getDayOfWeek());
        assertEquals(new DateOnly(2024, Month.April, 2), wed.addDays(20));
        assertEquals(new DateOnly(2025, Month.March, 13), wed.add(Calendar.YEAR, 1));
        // Weeks run from Sunday to Saturday: for Wednesday 13 March they span the 10th to the
        // 16th.
        assertEquals(new DateOnly(2024, Month.March, 10), wed.firstDayInWeek());
        assertEquals(new DateOnly(2024, Month.March, 16), wed.lastDayInWeek());
        // nextWeek and previousWeek land on the Sunday that starts the following or preceding week
        // (17 and 3 March), not seven days from the Wednesday.
        assertEquals(new DateOnly(2024, Month.March, 17), wed.nextWeek());
        assertEquals(new DateOnly(2024, Month.March, 3), wed.previousWeek());
        assertEquals(new DateOnly(2024, Month.February, 13), wed.previousMonth());
        assertEquals(11, wed.getWeekInYear());
        DateOnly sun = new DateOnly(2024, Month.March, 10);
        // A date that already is the first day of its week comes back as the same instance, not a
        // copy.
        assertSame(sun, sun.firstDayInWeek());
        assertTrue(sun.before(wed) && wed.after(sun));

        assertEquals(new DateTime(2024, Month.March, 13, 0, 0, 0), wed.asFirstMomentInDay());
        DateTime last = wed.asLastMomentInDay();
        assertEquals(23, last.getHour());
        assertEquals(999, last.getMillisecond());
        assertEquals(new DateTime(2024, Month.March, 14, 0, 0, 0).inMillis() - 1, last.inMillis());
        assertEquals(wed, new DateOnly(last.inMillis()));
        assertEquals(wed, new DateOnly(last.asDate()));
        assertEquals(wed.asFirstMomentInDay(), wed.asDateTime());

        assertEquals("2024-03-13", wed.asSqlDate().toString());
        // The JSON form is a quoted month/day/year string with no zero padding.
        assertEquals("\"3/13/2024\"", wed.toJSONString());
        DateOnly copy = (DateOnly) DateTimeTest.roundTrip(wed);
        assertEquals(wed, copy);
        // Serialization keeps the exact millisecond value, not just an equal date.
        assertEquals(wed.inMillis(), copy.inMillis());
    }
}
