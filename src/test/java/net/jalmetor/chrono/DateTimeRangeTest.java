/*
 * Checks inclusive DateRange and TimeRange values, stepping through time slots at a fixed
 * interval, and DateTimeRange overlap, intersection, gap, union, buffer and subtract. It also
 * checks that DateTimeRangeList sorts and merges its ranges and subtracts them to find free time.
 * All times fall on one day in the default zone, and the hours helper turns results into
 * "HH:mm-HH:mm" text so they can be compared as strings.
 */
package net.jalmetor.chrono;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jalmetor.lang.TimeDuration;

import org.junit.Test;

public class DateTimeRangeTest {
    static DateTime at(int hour, int minute) {
        return new DateTime(2024, Month.March, 13, hour, minute, 0);
    }

    static DateTimeRange range(int fromHour, int toHour) {
        return new DateTimeRange(at(fromHour, 0), at(toHour, 0));
    }

    /**
     * Joins each range as start-finish in 24-hour time with spaces between; trim drops the last
     * space, and an empty iterable gives "".
     */
    static String hours(Iterable<DateTimeRange> ranges) {
        StringBuilder sb = new StringBuilder();
        for (DateTimeRange r : ranges) {
            sb.append(r.getStart().asTimeOnly().inMilitaryTime()).append('-').append(r.getFinish().asTimeOnly().inMilitaryTime()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void dayAndTimeRangesWithSlots() {
        DateOnly d10 = new DateOnly(2024, Month.March, 10), d12 = new DateOnly(2024, Month.March, 12);
        // Bounds given in reverse order are swapped, and both ends are included, so the range
        // holds the 10th, 11th and 12th.
        DateRange days = new DateRange(d12, d10);
        assertEquals(Arrays.asList(d10, d10.addDays(1), d12), days.asList());
        assertTrue(days.contains(d10.addDays(1)) && days.contains(d12));
        assertFalse(days.contains(d12.addDays(1)));
        assertTrue(days.asSet().contains(new DateOnly(2024, Month.March, 11)));
        assertEquals(1, new DateRange(d10).asList().size());
        // A DateRange built with no arguments contains no date.
        assertFalse(new DateRange().contains(d10));

        TimeOnly nine = new TimeOnly(9, 0, 0), ten = new TimeOnly(10, 0, 0);
        // TimeRange also swaps reversed bounds, and contains includes the finish (10:00) but not
        // one second after it.
        TimeRange hour = new TimeRange(ten, nine);
        assertEquals(nine, hour.getStart());
        assertTrue(hour.contains(ten) && !hour.contains(new TimeOnly(10, 0, 1)));
        assertEquals(60.0, hour.getDuration().inMinutes(), 0.0);

        TimeDuration quarter = new TimeDuration("15 minutes");
        TimeRangeIterable withEnd = new TimeRangeIterable(nine, ten, quarter);
        // Stepping 15 minutes from 9:00 with the end included gives 9:00, 9:15, 9:30, 9:45 and
        // 10:00, so 5 slots.
        assertEquals(5, withEnd.getCount());
        assertEquals(ten, withEnd.getTimes().get(4));
        // indexOf gives the slot whose interval holds the time, so 9:40 falls in the slot that
        // starts at 9:30 (index 2); a time outside the range gives -1.
        assertEquals(2, withEnd.indexOf(new TimeOnly(9, 40, 0)));
        assertEquals(-1, withEnd.indexOf(new TimeOnly(11, 0, 0)));
        assertEquals(4, withEnd.withNonInclusiveEnd().getCount());
        List<TimeOnly> slots = new ArrayList<TimeOnly>();
        // hour.iter leaves out the end time, so only the four quarter-hour starts appear.
        for (TimeOnly t : hour.iter(quarter)) {
            slots.add(t);
        }
        assertEquals(Arrays.asList(nine, new TimeOnly(9, 15, 0), new TimeOnly(9, 30, 0), new TimeOnly(9, 45, 0)), slots);
        slots.clear();
        // TimeIterator also leaves out the end: a 30-minute step gives 9:00 and 9:30.
        for (TimeOnly t : new TimeIterator(nine, ten, new TimeDuration("30 minutes"))) {
            slots.add(t);
        }
        assertEquals(Arrays.asList(nine, new TimeOnly(9, 30, 0)), slots);
    }

    @Test
    public void dateTimeRangeAlgebra() {
        DateTimeRange morning = range(9, 12);
        assertTrue(morning.overlaps(range(11, 14)));
        assertFalse(morning.overlaps(range(12, 13)));
        assertEquals("11:00-12:00", hours(Arrays.asList(morning.intersection(range(11, 14)))));
        assertNull(morning.intersection(range(13, 14)));
        // gapTo gives the free span between two separate ranges whatever order they are in, and
        // null when they overlap.
        assertEquals("12:00-13:00", hours(Arrays.asList(range(13, 15).gapTo(morning))));
        assertNull(morning.gapTo(range(11, 14)));
        assertEquals("09:00-15:00", hours(Arrays.asList(morning.union(range(13, 15)))));
        // buffer widens both ends by the duration: 9-12 becomes 8:30-12:30.
        assertEquals("08:30-12:30", hours(Arrays.asList(morning.buffer(new TimeDuration("30 minutes")))));
        // Taking out an inner range splits the range in two; taking out a covering range leaves an
        // empty result.
        assertEquals("09:00-10:00 11:00-12:00", hours(morning.subtract(range(10, 11))));
        assertEquals("", hours(morning.subtract(range(8, 13))));
        assertTrue(morning.contains(at(12, 0)) && !morning.contains(at(12, 1)));
        assertEquals(180.0, morning.getTimeDuration().inMinutes(), 0.0);
        // Built from a collection of times, the range runs from the earliest to the latest one,
        // whatever their order.
        assertEquals("09:00-14:00", hours(Arrays.asList(new DateTimeRange(Arrays.asList(at(13, 0), at(9, 0), at(14, 0))))));
    }

    @Test
    public void rangeListsSortMergeAndFindFreeTime() {
        // Unsorted input with overlaps, a zero-length range and ranges that only touch; the list
        // sorts them and merges 9-10, 9:30-11 and 10-10 into 9-11, and 13-14 and 14-15 into 13-15.
        DateTimeRangeList busy = new DateTimeRangeList(new ArrayList<DateTimeRange>(Arrays.asList(
            range(13, 14), new DateTimeRange(at(9, 30), at(11, 0)), range(10, 10), range(9, 10), range(14, 15))));
        assertEquals("09:00-11:00 13:00-15:00", hours(busy));
        assertTrue(busy.overlaps(range(12, 14)));
        // 11-13 lies exactly in the gap and only touches the busy ranges at its ends, so it does
        // not overlap them.
        assertFalse(busy.overlaps(range(11, 13)));

        // Taking the merged busy ranges out of an 8-17 window leaves the three free spans.
        DateTimeRangeList free = new DateTimeRangeList(range(8, 17)).subtract(busy);
        assertEquals("08:00-09:00 11:00-13:00 15:00-17:00", hours(free));
        // Adding a range that fills the gap merges the whole list into one range.
        busy.add(range(11, 13));
        assertEquals("09:00-15:00", hours(busy));
    }
}
