/*
 * Holds a pair of times of day with the start no later than the end, and answers containment,
 * duration and stepping questions about it. The argument constructors normalise their input. The
 * no-argument constructor leaves both bounds null; contains treats that state as holding nothing,
 * and toString prints it as null-range. Stepping is handed to TimeRangeIterable, which reads the
 * bounds back through getStart and getEnd.
 */
package net.jalmetor.chrono;

import java.io.Serializable;

import net.jalmetor.lang.TimeDuration;

public class TimeRange implements Serializable {

	private static final long serialVersionUID = 9032014005118608278L;
	TimeOnly _start;
	TimeOnly _end;

	public TimeRange() {
	}

	public TimeRange(TimeOnly start, TimeOnly end) {
		_start = start;
		_end = end;
		// Both bounds null is rejected. One null bound gives a single-instant range, and reversed
		// bounds are swapped, so (17:00, 09:00) becomes 09:00 to 17:00.
		if (_end == null && _start == null) {
			throw new NullPointerException();
		} else if (_start == null) {
			_start = _end;
		} else if (_end == null) {
			_end = _start;
		}
		if (_end.lessThan(_start)) {
			final TimeOnly tmp = _end;
			_end = _start;
			_start = tmp;
		}

	}

	public TimeRange(TimeOnly time) {
		this(time, null);
	}

	public boolean contains(TimeOnly time) {
		if (_start == null) {
			return false;
		} else if (time.greaterThanOrEqual(_start) && time.lessThanOrEqual(_end)) {
			return true;
		} else {
			return false;
		}
	}

	public TimeDuration getDuration() {
		// Never negative for ranges built by the two-argument constructor, since it orders the
		// bounds.
		return TimeDuration.fromMilliseconds(_end.inMillis() - _start.inMillis());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (_end == null ? 0 : _end.hashCode());
		result = prime * result + (_start == null ? 0 : _start.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final TimeRange other = (TimeRange) obj;
		if (_end == null) {
			if (other._end != null) {
				return false;
			}
		} else if (!_end.equals(other._end)) {
			return false;
		}
		if (_start == null) {
			if (other._start != null) {
				return false;
			}

		} else if (!_start.equals(other._start)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		if (_start == null) {
			return "null-range";
		} else {
			return _start + " to " + _end;
		}
	}

	public Iterable<TimeOnly> iter(TimeDuration increment) {
		// Leaves the end time out by default.
		return iter(increment, false);
	}

	public TimeRangeIterable iter(TimeDuration increment, boolean include_end_in_iteration) {
		return new TimeRangeIterable(this, include_end_in_iteration, increment);
	}

	public TimeOnly getStart() {
		return _start;
	}

	public TimeOnly getEnd() {
		return _end;
	}

}
