/*
 * Steps through a range of times of day at a fixed slot size. Each call to iterator() builds the
 * full list of slot start times from the range start, adding the slot size while the time is
 * before the range end, so the end itself is never produced; for example 09:00 to 10:00 by 20
 * minutes yields 09:00, 09:20 and 09:40. The no-argument constructor leaves the range and slot
 * size null.
 */
package net.jalmetor.chrono;

import java.util.Iterator;
import java.util.List;

import net.jalmetor.collections.ListX;
import net.jalmetor.lang.TimeDuration;

/**
* For looping through TimeOnly objects in a TimeRange
*/

public class TimeIterator implements Iterable<TimeOnly> {
    TimeRange _range;
    TimeDuration _slotSize;

    public TimeIterator () { }
    public TimeIterator (TimeOnly start, TimeOnly finish, TimeDuration slotSize) {
        _range = new TimeRange(start, finish);
        _slotSize = slotSize;
    }

    public Iterator<TimeOnly> iterator() {
        // The list is built eagerly on every call, so each iterator is independent of the others.
        List<TimeOnly> times = ListX.create();

        for (TimeOnly t = _range.getStart(); t.lessThan(_range.getEnd()); t = t.add(_slotSize)) {
            times.add(t);
        }

        return times.iterator();
    }

    public boolean contains(TimeOnly time) {
        // Delegates to the range, so any time inside it counts, whether or not it falls on a slot
        // boundary.
        return _range.contains(time);
    }


    public TimeDuration getSlotSize() {
        return _slotSize;
    }
    public TimeDuration getDuration() {
        return _range.getDuration();
    }


    public String toString() {
        return _range.toString() + " slot-size=" + _slotSize;
    }
}
