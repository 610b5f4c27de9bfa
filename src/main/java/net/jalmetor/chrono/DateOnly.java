/*
 * A calendar date held in a GregorianCalendar. Every constructor except the calendar one truncates
 * its calendar to midnight in the JVM default zone. Arithmetic clones the calendar and wraps the
 * clone in a new DateOnly, so the receiver is left unchanged. Ordering, equality and hashing use
 * only year, month and day. Helpers step by weeks (Sunday to Saturday) and months, and convert to
 * Date, java.sql.Date and DateTime. The externalized form is a short year followed by two bytes,
 * the month index and the day.
 */
package net.jalmetor.chrono;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.jalmetor.lang.AbstractComparable;
import net.jalmetor.lang.IntegerX;
import net.jalmetor.lang.TimeDuration;

public class DateOnly extends AbstractComparable<DateOnly> implements DateProvider, Serializable, Externalizable
{
	private static final long serialVersionUID = -1624294531988300321L;

	/**
	 * Used only by toJSONString; the pattern writes month/day/year without zero padding.
	 */
	private static final DateFormatter _jsonDateFormatter = new DateFormatter("M/d/yyyy");

	private final GregorianCalendar _delegate;

	public DateOnly()
	{
		// Today in the default zone, truncated to midnight.
		_delegate = new GregorianCalendar();
		_delegate.set(Calendar.HOUR_OF_DAY, 0);
		_delegate.set(Calendar.MINUTE, 0);
		_delegate.set(Calendar.SECOND, 0);
		_delegate.set(Calendar.MILLISECOND, 0);
	}

	public DateOnly(long millis)
	{
		_delegate = new GregorianCalendar();
		_delegate.setTimeInMillis(millis);
		_delegate.set(Calendar.HOUR_OF_DAY, 0);
		_delegate.set(Calendar.MINUTE, 0);
		_delegate.set(Calendar.SECOND, 0);
		_delegate.set(Calendar.MILLISECOND, 0);
	}

	public DateOnly(GregorianCalendar gc)
	{
		// Keeps the caller's calendar as given, with no truncation; add relies on this to wrap its
		// clone.
		_delegate = gc;
	}

	public DateOnly(int year, Month month, int day)
	{
		this(year, month.number(), day);
	}

	@SuppressWarnings("deprecation")
	private DateOnly(int year, int month, int day)
	{
		_delegate = new GregorianCalendar();
		// Calendar months are zero-based, hence month - 1, so month number 3 becomes index 2.
		_delegate.set(year, month - 1, day, 0, 0, 0);
		_delegate.set(Calendar.MILLISECOND, 0);
	}
	@SuppressWarnings("deprecation")
	public DateOnly(Date d)
	{
		_delegate = new GregorianCalendar();
		// The deprecated Date getters count years from 1900 and months from zero, so only the year
		// needs adjusting.
		_delegate.set(d.getYear() + 1900, d.getMonth(), d.getDate(), 0, 0, 0);
		_delegate.set(Calendar.MILLISECOND, 0);
	}

	public TimeDuration diff(DateProvider other)
	{
		// Absolute difference in milliseconds, so the order of the two dates makes no difference.
		long diff = other.inMillis() - inMillis();
		if (diff < 0) diff = -diff;
		return TimeDuration.fromMilliseconds(diff);
	}

	public boolean before(DateOnly other)
	{
		return lessThan(other);
	}

	public boolean after(DateOnly other)
	{
		return greaterThan(other);
	}

	public boolean isToday()
	{
		return ChronoHelper.Instance.isToday(this);
	}

	public boolean isTomorrow()
	{
		return ChronoHelper.Instance.isTomorrow(this);
	}

	public DateOnly addDays(int daysToAdd)
	{
		return add(Calendar.DAY_OF_MONTH, daysToAdd);
	}

	public DateOnly add(int field, int amount)
	{
		// Cloned so the receiver's calendar is untouched by the addition.
		GregorianCalendar gc = (GregorianCalendar) _delegate.clone();
		gc.add(field, amount);
		return new DateOnly(gc);
	}

	public int getYear()
	{
		return _delegate.get(Calendar.YEAR);
	}

	public int getDecade()
	{
		// Integer division truncates to the decade, so year 2019 gives 2010.
		return getYear() / 10 * 10;
	}

	public Month getMonth()
	{
		// Picks from Month.values() by the zero-based calendar month.
		return Month.values()[getMonthIndex()];
	}

	public int getMonthNumber()
	{
		return _delegate.get(Calendar.MONTH) + 1;
	}

	public int getMonthIndex()
	{
		return _delegate.get(Calendar.MONTH);
	}

	public int getDay()
	{
		return _delegate.get(Calendar.DATE);
	}

	public java.sql.Date asSqlDate()
	{
		return new java.sql.Date(inMillis());
	}

	public Date asDate()
	{
		return _delegate.getTime();
	}

	public DateTime asFirstMomentInDay()
	{
		return asDateTime(TimeOnly.FIRST_MOMENT_IN_DAY);
	}

	public DateTime asLastMomentInDay()
	{
		return asDateTime(TimeOnly.LAST_MOMENT_IN_DAY);
	}

	public DateTime asDateTime(TimeOnly atTime)
	{
		return new DateTime(this, atTime);
	}

	public int compareTo(DateOnly o)
	{
		if (o == null) return 1;
		// Compares year, then month, then day, so any time of day held in the calendar plays no
		// part. A null argument sorts below every date.
		return IntegerX.compareTo(new int[] {getYear(), getMonthNumber(), getDay()},
										 new int[] {o.getYear(), o.getMonthNumber(), o.getDay()});
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + getDay();
		result = prime * result + getMonthNumber();
		result = prime * result + getYear();
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		// Requires the exact same class, so an instance of a subclass never equals a plain
		// DateOnly.
		if (getClass() != obj.getClass()) return false;
		DateOnly other = (DateOnly) obj;
		if (getYear() != other.getYear()) return false;
		if (getDay() != other.getDay()) return false;
		if (getMonth() != other.getMonth()) return false;
		return true;
	}

	public DateOnly nextWeek()
	{
		return firstDayInWeek().addDays(7);
	}

	public DateOnly previousWeek()
	{
		return firstDayInWeek().addDays(-7);
	}

	public DateOnly firstDayInWeek()
	{
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so 1 minus it steps back to Sunday;
		// Wednesday (4) gives -3.
		int relativeToSunday = 1 - _delegate.get(Calendar.DAY_OF_WEEK);
		if (relativeToSunday == 0) return this;
		return addDays(relativeToSunday);
	}

	public DateOnly previousMonth()
	{
		return add(Calendar.MONTH, -1);
	}

	public DateOnly lastDayInWeek()
	{
		// Moves forward to Saturday (7); Wednesday (4) gives +3.
		int relativeToSunday = 7 - _delegate.get(Calendar.DAY_OF_WEEK);
		if (relativeToSunday == 0) return this;
		return addDays(relativeToSunday);
	}

	public long inMillis()
	{
		return _delegate.getTimeInMillis();
	}

	public String toJSONString()
	{
		return "\"" + _jsonDateFormatter.format(this) + "\"";
	}

	public static DateOnly wrap(Date date)
	{
		return new DateOnly(date);
	}

	public int getWeekInYear()
	{
		return _delegate.get(Calendar.WEEK_OF_YEAR);
	}

	public DayOfWeek getDayOfWeek()
	{
		// DAY_OF_WEEK minus one puts Sunday at index 0 of DayOfWeek.values().
		return DayOfWeek.values()[_delegate.get(Calendar.DAY_OF_WEEK) - 1];
	}

	@Override
	public DateOnly add(TimeDuration td)
	{
		// Adds the duration as seconds on the calendar, so the result can carry a time of day
		// other than midnight.
		return add(Calendar.SECOND, (int) td.inSeconds());
	}

	@Override
	public String toString()
	{
		// Month and day are not zero-padded.
		return getYear() + "-" + getMonth().number() + "-" + getDay();
	}

	@Override
	public DateTime asDateTime()
	{
		return new DateTime(inMillis());
	}

	@Override
	public DateOnly asDateOnly()
	{
		return this;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// Reads the layout writeExternal writes. The month byte is already a zero-based index, so
		// it goes to Calendar.set unchanged.
		short year = in.readShort();
		byte month = in.readByte();
		byte day = in.readByte();

		// Externalizable deserialization runs the public no-arg constructor first, so the calendar
		// already exists and is overwritten here with the stored date.
		_delegate.set(year, month, day, 0, 0, 0);
		_delegate.set(Calendar.MILLISECOND, 0);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeShort((short) getYear());
		// Writes the index rather than the month number, which is what readExternal expects.
		out.writeByte((byte) getMonthIndex());
		out.writeByte((byte) getDay());
	}
}
