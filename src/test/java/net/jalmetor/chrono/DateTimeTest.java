/*
 * Checks DateTime field access, building a value from several sources, arithmetic with calendar
 * fields and TimeDuration, zone conversion and text forms. It also checks today and tomorrow tests
 * judged in each value's own zone, the named zones, the Month and DayOfWeek enums, and
 * DateTimeConverter binding a bean property through ReflectionTool. Several expected hours hold
 * only when the JVM default zone is one hour behind New York, UTC-6 on 9 March 2024.
 */
package net.jalmetor.chrono;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Time;
import java.util.Calendar;
import java.util.TimeZone;

import net.jalmetor.bean.ReflectionTool;
import net.jalmetor.lang.TimeDuration;

import org.junit.Test;

public class DateTimeTest {
    static final TimeZone NY = TimeZone.getTimeZone("America/New_York");

    /**
     * Writes the object with Java serialization and reads it back from the same bytes;
     * DateOnlyTest uses it too, and it needs a Serializable argument.
     */
    static Object roundTrip(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void dateTimeFromEverySourceWithFieldsArithmeticZonesAndText() throws Exception {
        DateTime dt = new DateTime(2024, Month.March, 9, 13, 5, 30);
        assertEquals(2024, dt.getYear());
        assertEquals(Month.March, dt.getMonth());
        assertEquals(3, dt.getMonthNumber());
        assertEquals(9, dt.getDay());
        assertEquals(13, dt.getHour());
        assertEquals(1, dt.getHourAs12Hour());
        assertEquals(Meridian.PM, dt.getMeridian());
        assertEquals(DayOfWeek.Saturday, dt.getDayOfWeek());
        DateTime midnight = new DateTime(2024, Month.January, 1, 0, 0);
        assertEquals(12, midnight.getHourAs12Hour());
        assertEquals(Meridian.AM, midnight.getMeridian());

        assertEquals(dt, new DateTime(dt.inMillis()));
        assertEquals(dt, new DateTime(dt.asDate()));
        assertEquals(dt, new DateTime(dt.asCalendar()));
        assertEquals(dt, DateTime.create(java.sql.Date.valueOf("2024-03-09"), Time.valueOf("13:05:30")));
        assertEquals(dt, new DateTime(new DateOnly(2024, Month.March, 9), new TimeOnly(13, 5, 30)));
        assertEquals(dt.inMillis(), dt.asSqlTimestamp().getTime());

        assertEquals(new DateTime(2025, Month.March, 9, 13, 5, 30), dt.addYears(1));
        // Adding 250 milliseconds to a value with no milliseconds leaves 250 in that field.
        assertEquals(250, dt.add(Calendar.MILLISECOND, 250).getMillisecond());
        // 13:05:30 plus 90 minutes is 14:35:30, so the minutes read 35.
        DateTime later = dt.add(new TimeDuration("90 minutes"));
        assertEquals(35, later.getMinutes());
        // diff is signed, this value minus the argument: later.diff(dt) is +90 minutes and
        // dt.diff(later) is -90; absDiff drops the sign.
        assertEquals(90.0, later.diff(dt).inMinutes(), 0.0);
        assertEquals(-90.0, dt.diff(later).inMinutes(), 0.0);
        assertEquals(90.0, dt.absDiff(later).inMinutes(), 0.0);
        assertTrue(dt.before(later) && later.after(dt) && dt.compareTo(later) < 0);
        assertEquals(dt, later.subtract(new TimeDuration("90 minutes")));
        assertEquals(dt.inMillis() + 1500, dt.add(new TimeDuration(1500)).inMillis());
        // A "100 years" duration is added as its fixed millisecond length, not by stepping the
        // calendar year.
        assertEquals(dt.inMillis() + new TimeDuration("100 years").inMilliseconds(), dt.add(new TimeDuration("100 years")).inMillis());

        // toTimeZone keeps the instant: New York reads 14:00, the value stays equal to dt, and dt
        // itself still reads 13.
        DateTime inNy = dt.toTimeZone("America/New_York");
        assertEquals(14, inNy.getHour());
        assertEquals(dt, inNy);
        assertEquals(13, dt.getHour());
        // Arithmetic on the converted value stays in New York time: 14 minus one hour is 13.
        assertEquals(13, inNy.subtract(new TimeDuration("1 hour")).getHour());
        // false behaves like the one-argument form and keeps the instant; true keeps the clock
        // fields, 13:05:30, and moves them into New York, which is one hour earlier in time, hence
        // -60 minutes.
        assertEquals(14, dt.toTimeZone(NY, false).getHour());
        DateTime sameClock = dt.toTimeZone(NY, true);
        assertEquals(13, sameClock.getHour());
        assertEquals(30, sameClock.getSeconds());
        assertEquals(NY, sameClock.getTimeZone());
        assertEquals(-60.0, sameClock.diff(dt).inMinutes(), 0.0);

        // The JavaScript form carries the UTC offset of the value's zone, here -0600 for the
        // default zone on that date.
        assertEquals("new Date(\"03/09/2024 13:05:30 GMT -0600\")", dt.asJavaScriptFormattedString());
        // Serialization keeps the zone as well as the instant, so the copy still reads hour 14.
        DateTime copy = (DateTime) roundTrip(inNy);
        assertEquals(inNy, copy);
        assertEquals(14, copy.getHour());
    }

    @Test
    public void todayAndTomorrowFollowTheValuesOwnZone() {
        assertTrue(new DateTime().isToday());
        assertFalse(new DateTime().isTomorrow());
        assertTrue(new DateTime().addDays(1).isTomorrow());
        assertFalse(new DateTime().addDays(-1).isToday());
        assertTrue(new DateOnly().isToday());
        assertTrue(new DateOnly().addDays(1).isTomorrow());
        assertFalse(new DateOnly().addDays(2).isTomorrow());
        TimeZone kiritimati = TimeZone.getTimeZone("Pacific/Kiritimati");
        // Kiritimati is UTC+14, so its date can differ from the default zone's; isToday is judged
        // in the value's own zone.
        assertTrue(new DateTime(System.currentTimeMillis(), kiritimati).isToday());
        assertEquals(0, ChronoHelper.Instance.getStartOfToday(kiritimati).getHour());

        // 23:30 on 9 March in the default zone is 00:30 on the 10th in New York.
        DateTime lateInChicago = new DateTime(2024, Month.March, 9, 23, 30, 0);
        DateTime sameInstantInNy = lateInChicago.toTimeZone(NY);
        assertEquals(10, sameInstantInNy.getDay());
        // isSameDay reports these as the same day although their own zones show the 9th and the
        // 10th, so it does not compare each value's local date; one hour later falls on the 10th
        // in the default zone and fails.
        assertTrue(ChronoHelper.Instance.isSameDay(lateInChicago, sameInstantInNy));
        assertFalse(ChronoHelper.Instance.isSameDay(lateInChicago, lateInChicago.addHours(1)));
    }

    @Test
    public void namedZonesAndEnums() {
        assertTrue(TimeZoneX.getLosAngelesTimeZone().useDaylightTime());
        DateTime julyNoonInNy = new DateTime(2024, Month.July, 1, 12, 0, 0, TimeZoneX.getNewYorkTimeZone());
        // July noon in New York reads 11 in the default zone, so the default zone is also one hour
        // behind New York in summer.
        assertEquals(11, julyNoonInNy.toTimeZone(TimeZone.getDefault()).getHour());
        // The Eastern Standard zone stays at -5 hours even in July, so it has no daylight saving;
        // Mountain Standard's raw offset is -7 hours.
        assertEquals(-5 * 3600000, TimeZoneX.getEasternStandardTimeZone().getOffset(julyNoonInNy.inMillis()));
        assertEquals(-7 * 3600000, TimeZoneX.getMountainStandardTimeZone().getRawOffset());

        assertEquals(Month.December, Month.January.previousMonth());
        assertEquals(Month.January, Month.December.nextMonth());
        assertEquals(Month.September, Month.fromNumber(9));
        // A month number outside 1-12 gives null rather than an exception.
        assertNull(Month.fromNumber(13));
        // The ambiguous "Ju" is expected to give June.
        assertEquals(Month.June, Month.fromTwoCharAbbrev("Ju"));
        assertEquals(Month.August, Month.fromThreeCharAbbrev("Aug"));
        assertEquals(DayOfWeek.Sunday, DayOfWeek.Saturday.nextDay());
        assertEquals(DayOfWeek.Saturday, DayOfWeek.Sunday.previousDay());
        assertTrue(DayOfWeek.Sunday.isWeekend() && DayOfWeek.Friday.isWeekday());
        assertEquals("Tu", DayOfWeek.Tuesday.getTwoLetterAbbr());
        assertEquals("Thu", DayOfWeek.Thursday.getThreeLetterAbbr());
    }

    /**
     * A minimal bean with one DateTime property, used for converter binding.
     */
    public static class Meeting {
        private DateTime when;
        public DateTime getWhen() { return when; }
        public void setWhen(DateTime when) { this.when = when; }
    }

    @Test
    public void converterBindsDateTimeBeanPropertiesAsText() {
        ReflectionTool tool = new ReflectionTool();
        // The converter is registered only on this tool's factory, so other tools are not
        // affected.
        tool.getConverterFactory().addConverter(new DateTimeConverter());
        Meeting meeting = new Meeting();
        tool.setBeanProperty(meeting, "when", "03/09/2024 01:05 PM");
        assertEquals(new DateTime(2024, Month.March, 9, 13, 5, 0), meeting.getWhen());
        assertEquals("03/09/2024 01:05 PM", tool.getBeanPropertyAsString(meeting, "when"));
        try {
            // Text that cannot be parsed fails with a RuntimeException whose cause is the
            // ParseException.
            tool.setBeanProperty(meeting, "when", "yesterday");
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getCause() instanceof java.text.ParseException);
        }
    }
}
