/*
 * Expands a TimeRange into the list of times reached by stepping from its start by a fixed
 * increment, stopping at the end either inclusively or exclusively. The list is built on first use
 * and cached, and iteration, counting and indexing all reuse it. Containment and duration go
 * straight to the range.
 */
package net.jalmetor.chrono;

import java.util.Iterator;
import java.util.List;

import net.jalmetor.collections.ListX;
import net.jalmetor.lang.TimeDuration;

public class TimeRangeIterable implements Iterable<TimeOnly> {

	TimeRange _range;
	boolean _inclusiveEnd;
	TimeDuration _increment;
	/**
	 * getTimes fills this cache on first call and never rebuilds it.
	 */
	transient List<TimeOnly> _times;

	public TimeRangeIterable(TimeRange range, boolean incl_end, TimeDuration increment) {
		_range = range;
		_inclusiveEnd = incl_end;
		_increment = increment;
	}

	public TimeRangeIterable(TimeOnly start, TimeOnly end, boolean incl_end, TimeDuration increment) {
		_range = new TimeRange(start, end);
		_inclusiveEnd = incl_end;
		_increment = increment;
	}

	public TimeRangeIterable(TimeOnly start, TimeOnly end, TimeDuration increment) {
		// Includes the end, unlike the range-based constructor below.
		this(start, end, true, increment);
	}

	public TimeRangeIterable(TimeRange timeRange, TimeDuration increment) {
		this(timeRange, false, increment);
	}

	@Override
	public Iterator<TimeOnly> iterator() {
		return getTimes().iterator();
	}

	public boolean contains(TimeOnly time) {
		return _range.contains(time);
	}

	public TimeDuration getDuration() {
		return _range.getDuration();
	}

	public List<TimeOnly> getTimes() {
		if (_times != null) {
			return _times;
		}
		final List<TimeOnly> r = ListX.create();
		TimeOnly t = getRange().getStart();
		TimeOnly end = getRange().getEnd();
		// Stops after end when inclusive and at end when exclusive. From 09:00 to 10:00 in
		// 30-minute steps, inclusive yields 09:00, 09:30, 10:00 and exclusive yields 09:00, 09:30.
		while ((_inclusiveEnd && !t.greaterThan(end)) || (!_inclusiveEnd && !t.greaterThanOrEqual(end))) {
			r.add(t);
			t = t.add(_increment);
		}
		_times = r;
		return r;
	}

	public TimeRange getRange() {
		return _range;
	}

	public TimeDuration getIncrement() {
		return _increment;
	}

	public TimeOnly getStart() {
		return getRange().getStart();
	}

	public int getCount() {
		return getTimes().size();
	}

	public TimeOnly getEnd() {
		return getRange().getEnd();
	}

	public int indexOf(TimeOnly time) {
		if (getRange().contains(time)) {
			// Integer division puts a time that falls between steps on the earlier step. Example:
			// 09:45 from 09:00 in 30-minute steps gives 2,700,000 / 1,800,000 = 1.
			return (time.inMillis() - getStart().inMillis())/ (int)getIncrement().inMilliseconds();
		}
		return -1;
	}

	public boolean isInclusiveEnd() {
		return _inclusiveEnd;
	}

	public TimeRangeIterable withNonInclusiveEnd() {
		// The new instance shares the range and increment. An instance that already excludes the
		// end is returned as it is.
		if (_inclusiveEnd) {
			return new TimeRangeIterable(_range, false, _increment);
		} else {
			return this;
		}
	}
}
