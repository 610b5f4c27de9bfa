/*
 * Holds a list of DateTimeRange values that every constructor and add method keeps sorted by start
 * and merged, so no two stored ranges overlap or touch. The subtract methods rebuild a new list
 * from per-range subtraction, and those results pass through the same sort and merge.
 */
package net.jalmetor.chrono;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DateTimeRangeList implements Iterable<DateTimeRange>, Serializable {
    private static final long serialVersionUID = 549672082014864222L;
    /**
     * Ranges sorted by start with no overlaps or touching ends after each public mutation.
     */
    private List<DateTimeRange> _dateTimeRanges;

    public DateTimeRangeList(List<DateTimeRange> dateTimeRanges) {
        // The caller's list is kept and sorted in place, not copied, so later changes through that
        // reference bypass the merge.
        _dateTimeRanges = dateTimeRanges;
        sort();
        processOverlaps();
    }

    public DateTimeRangeList() {
        _dateTimeRanges = new LinkedList<DateTimeRange>();
        sort();
        processOverlaps();
    }

    public DateTimeRangeList(DateTimeRange dateTimeRange) {
        _dateTimeRanges = new LinkedList<DateTimeRange>();
        _dateTimeRanges.add(dateTimeRange);
        sort();
        processOverlaps();
    }

    public Iterator<DateTimeRange> iterator() {
        return _dateTimeRanges.iterator();
    }

    public List<DateTimeRange> getDateTimeRanges() {
        // Returns the internal list; adding to it directly skips sorting and merging.
        return _dateTimeRanges;
    }


    public void add(DateTimeRange dateTimeRange) {
        _dateTimeRanges.add(dateTimeRange);
        sort();
        processOverlaps();
    }

    public void addAll(DateTimeRangeList otherDateRangeList) {
        _dateTimeRanges.addAll(otherDateRangeList._dateTimeRanges);
        sort();
        processOverlaps();
    }

    public void sort() {
        Collections.sort(_dateTimeRanges, DateTimeRange.StartComparator);
    }

    public void processOverlaps() {
        int idx = 0;

        // Walks adjacent pairs; after a merge the index stays put so the widened range is checked
        // against the next one.
        while (idx + 1 <= _dateTimeRanges.size() - 1) {
            // Uses >=, so touching ranges merge: 09:00 to 10:00, 10:00 to 11:00 and 12:00 to 13:00
            // become 09:00 to 11:00 and 12:00 to 13:00.
            if (_dateTimeRanges.get(idx).getFinish().greaterThanOrEqual(_dateTimeRanges.get(idx + 1).getStart())) {
                // Keeps the later finish, so a range fully inside its neighbour does not shorten
                // it.
                DateTime newFinish = _dateTimeRanges.get(idx).getFinish().max(_dateTimeRanges.get(idx + 1).getFinish());
                _dateTimeRanges.set(idx, new DateTimeRange(_dateTimeRanges.get(idx).getStart(), newFinish));
                _dateTimeRanges.remove(idx + 1);

            } else {
                idx++;
            }
        }
    }

    public Boolean overlaps(DateTimeRange dateTimeRange) {
        for (DateTimeRange dtr : _dateTimeRanges) {
            if (dtr.overlaps(dateTimeRange)) {
                return true;
            }
        }

        return false;
    }

    public DateTimeRangeList subtract(DateTimeRange dateTimeRange) {
        DateTimeRangeList dtrl = new DateTimeRangeList();

        for (DateTimeRange dtr : _dateTimeRanges) {
            // Each stored range gives zero, one or two pieces, and addAll re-sorts and re-merges
            // them.
            dtrl.addAll(dtr.subtract(dateTimeRange));
        }

        return dtrl;
    }

    public DateTimeRangeList subtract(DateTimeRangeList dateTimeRangeList) {
        DateTimeRangeList result = new DateTimeRangeList();

        // Copies this list first, so removing an empty list returns a copy and this list is never
        // changed.
        result.addAll(this);


        for (DateTimeRange other : dateTimeRangeList._dateTimeRanges) {
            // Applies each removal in turn to the result of the previous one.
            result = result.subtract(other);
        }


        return result;
    }

    public String toString() {
        String dtrl = "DateTimeRangeList with " + _dateTimeRanges.size() + " elements";

        for (int i = 0; i < _dateTimeRanges.size(); i++) {
            dtrl += "\n  " + i + ": " + _dateTimeRanges.get(i).toString();
        }

        return dtrl;
    }

}
