/*
 * Models a span between two DateTime values and computes set-style results from pairs of spans:
 * containment, overlap, intersection, gap, union and subtraction. Start and finish may be null
 * only through the empty constructor, an empty list, or a null end passed in, and only
 * extend(DateTimeRange) and buffer handle null ends. Instances are not changed by these
 * operations; each returns this or a new range, except for the lazily cached duration.
 */
package net.jalmetor.chrono;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

import net.jalmetor.lang.TimeDuration;

public class DateTimeRange implements Serializable {

    private static final long serialVersionUID = -299307237665097314L;
    private DateTime _start;
    private DateTime _finish;
    /**
     * Cached result of getTimeDuration; it is filled on first use.
     */
    private TimeDuration _duration;

    public DateTimeRange() {
        _start = null;
        _finish = null;
    }

    public DateTimeRange(DateTime dateTime, TimeDuration duration) {
        _start = dateTime;
        _finish = dateTime.add(duration);
    }

    public DateTimeRange(DateTime start, DateTime finish) {
        _start = start;
        _finish = finish;
    }


    /**
     * Picks the earliest and latest values from the list in any order; an empty list leaves both
     * ends null.
     */
    public DateTimeRange(List<DateTime> dateTimes) {
        for (DateTime dateTime : dateTimes) {
            if (_start == null) {
                _start = dateTime;
            } else if (dateTime.lessThan(_start)) {
                _start = dateTime;
            }
            if (_finish == null) {
                _finish = dateTime;
            } else if (dateTime.greaterThan(_finish)) {
                _finish = dateTime;
            }

        }
    }

    public TimeDuration getTimeDuration() {
        // Computed once as finish minus start; it stays null when there is no start.
        if (_duration == null && _start != null) {
            _duration = _finish.diff(_start);
        }
        return _duration;  
    }

    public DateTime getStart() {
        return _start;
    }

    public DateTime getFinish() {
        return _finish;
    }

    /** @return true if the ranges match exactly */
    public Boolean equals(DateTimeRange other) {
        // Declared with a DateTimeRange parameter, so it overloads Object.equals and is used only
        // when the argument's static type is DateTimeRange; ends are compared by instant.
        return getStart().equals(other.getStart()) && getFinish().equals(other.getFinish());
    }

    /**
     * @param dateTime the date to check against.
     * @return true if the date/time falls on or within the span defined by the date range is included.
     */
    public Boolean contains(DateTime dateTime) {
        // Both ends are inclusive, so the start and finish instants themselves are contained.
        return (
                dateTime.greaterThanOrEqual(_start) &&
                        dateTime.lessThanOrEqual(_finish)
        );
    }


    public DateTimeRange extend(DateTime dateTime) {
        // Grows only the side that the new value passes; a value already inside returns this range
        // itself.
        if (dateTime.lessThan(_start)) {
            return new DateTimeRange(dateTime, _finish);
        } else if (dateTime.greaterThan(_finish)) {
            return new DateTimeRange(_start, dateTime);
        } else {
            return this;
        }
    }

    public DateTimeRange extend(DateTimeRange dateTimeRange) {
        DateTime start;
        DateTime finish;

        // A null end on either side is replaced by the other range's end, so an empty range
        // extended by a full one becomes a copy of it.
        if (_start == null) {
            start = dateTimeRange.getStart();
        } else {
            if (dateTimeRange.getStart() == null) {
                start = _start;
            } else {
                start = _start.min(dateTimeRange.getStart());
            }
        }

        if (_finish == null) {
            finish = dateTimeRange.getFinish();
        } else {
            if (dateTimeRange.getFinish() == null) {
                finish = _finish;
            } else {
                finish = _finish.max(dateTimeRange.getFinish());
            }
        }
        return new DateTimeRange(start, finish);
    }

    public DateTimeRange buffer(TimeDuration bufferDuration) {
        // Widens both sides by the duration, so 10:00 to 11:00 buffered by 15 minutes becomes
        // 09:45 to 11:15; null ends stay null.
        return new DateTimeRange(_start == null ? null : _start.subtract(bufferDuration),
                _finish == null ? null : _finish.add(bufferDuration));
    }

    public DateTimeRange union(DateTimeRange other) {
        return extend(other);
    }

    public Boolean overlaps(DateTimeRange other) {
        DateTime start;
        DateTime finish;

        // Takes the later start and the finish of the range that starts first; they overlap only
        // if that start is strictly before that finish.
        if (_start.lessThanOrEqual(other.getStart())) {
            start = other.getStart();
            finish = _finish;
        } else {
            start = _start;
            finish = other.getFinish();
        }

        // Strict comparison, so touching ranges such as 09:00 to 10:00 and 10:00 to 11:00 give
        // start 10:00 and finish 10:00 and do not overlap.
        if (start.lessThan(finish)) {
            return true;
        } else {
            return false;
        }
    }

    public DateTimeRange intersection(DateTimeRange other) {
        DateTimeRange before;
        DateTimeRange after;

        if (getStart().lessThanOrEqual(other.getStart())) {
            before = this;
            after = other;
        } else {
            after = this;
            before = other;
        }

        // Unlike overlaps, touching ranges pass this check and give a zero-length range at the
        // shared instant; disjoint ranges give null.
        if (before.getFinish().greaterThanOrEqual(after.getStart())) {
            return new DateTimeRange(after.getStart(), before.getFinish().min(after.getFinish()));

        } else {
            return null;
        }
    }

    public DateTimeRange gapTo(DateTimeRange other) {
        DateTimeRange before;
        DateTimeRange after;

        if (getStart().lessThanOrEqual(other.getStart())) {
            before = this;
            after = other;
        } else {
            after = this;
            before = other;
        }

        // Touching or overlapping ranges have no gap and give null.
        if (before.getFinish().lessThan(after.getStart())) {
            return new DateTimeRange(before.getFinish(), after.getStart());
        } else {
            return null;
        }
    }

    public DateTimeRangeList subtract(DateTimeRange other) {
        DateTimeRangeList dateRangeList = new DateTimeRangeList();

        // A range that does not overlap, including one that only touches, is returned whole.
        if (!overlaps(other)) {
            dateRangeList.add(this);
            return dateRangeList;
        }

        // Keeps the part before the removed range and the part after it, so 09:00 to 17:00 minus
        // 12:00 to 13:00 gives 09:00 to 12:00 and 13:00 to 17:00.
        if (getStart().lessThan(other.getStart())) {
            dateRangeList.add(
                    new DateTimeRange(
                            getStart(),
                            other.getStart()
                    ));
        }

        if (getFinish().greaterThan(other.getFinish())) {
            dateRangeList.add(
                    new DateTimeRange(
                            other.getFinish(),
                            getFinish()
                    ));
        }

        return dateRangeList;
    }

    public String toString() {
        return "Start = " + _start + ", Finish = " + _finish;
    }

    /**
     * Orders ranges by start instant; DateTimeRangeList sorts with it before merging.
     */
    public static Comparator<DateTimeRange> StartComparator = new Comparator<DateTimeRange>() {
        public int compare(DateTimeRange dtr1, DateTimeRange dtr2) {
            return dtr1.getStart().compareTo(dtr2.getStart());
        }
    };

}
