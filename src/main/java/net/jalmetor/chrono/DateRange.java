/*
 * An inclusive range of calendar days between two DateOnly bounds. The constructor puts the bounds
 * in order so that start is never after end. The list, set and iterator views step one day at a
 * time from start to end. A range made with the no-argument constructor has null bounds and
 * behaves as empty.
 */
package net.jalmetor.chrono;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.jalmetor.collections.ListX;
import net.jalmetor.collections.SetX;

public class DateRange implements Iterable<DateOnly>, Serializable
{
	private static final long serialVersionUID = 9175277870025054098L;

	DateOnly _start;
	DateOnly _end;

	public DateRange()
	{
	}

	public DateRange(DateOnly startDate, DateOnly endDate)
	{
		_start = startDate;
		_end = endDate;
		// Both bounds null is rejected; a single null bound yields a one-day range.
		if (_end == null && _start == null) throw new NullPointerException();
		if (_start == null) _start = _end;
		if (_end == null) _end = _start;
		// Bounds given in reverse order are swapped rather than rejected.
		if (_end.lessThan(_start)) {
			DateOnly tmp = _end;
			_end = _start;
			_start = tmp;
		}
	}

	public DateRange(DateOnly singleDay)
	{
		this(singleDay, null);
	}

	public boolean contains(DateOnly other)
	{
		if (_start == null) {
			return false;
		}
		// Both ends are inclusive.
		return (other.greaterThanOrEqual(_start) && other.lessThanOrEqual(_end));
	}

	public List<DateOnly> asList()
	{
		List<DateOnly> result = ListX.create();
		if (_start != null) {
			// Each step makes a new DateOnly through addDays, so a range whose start equals its
			// end yields exactly one entry.
			for (DateOnly day = _start; day.lessThanOrEqual(_end); day = day.addDays(1)) {
				result.add(day);
			}
		}
		return result;
	}

	public Set<DateOnly> asSet()
	{
		Set<DateOnly> result = SetX.create();
		if (_start != null) {
			for (DateOnly day = _start; day.lessThanOrEqual(_end); day = day.addDays(1)) {
				result.add(day);
			}
		}
		return result;
	}

	public Iterator<DateOnly> iterator()
	{
		// Builds the whole list again on every call.
		return asList().iterator();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_end == null) ? 0 : _end.hashCode());
		result = prime * result + ((_start == null) ? 0 : _start.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		DateRange other = (DateRange) obj;
		if (_end == null) {
			if (other._end != null) return false;
		} else if (!_end.equals(other._end)) return false;
		if (_start == null) {
			if (other._start != null) return false;
		} else if (!_start.equals(other._start)) return false;
		return true;
	}

	@Override
	public String toString()
	{
		if (_start == null) return "null-range";
		return _start + " to " + _end;
	}
}
