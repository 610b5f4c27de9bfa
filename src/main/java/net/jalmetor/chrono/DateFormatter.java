/*
 * Formats and parses dates with one fixed SimpleDateFormat pattern, never letting two calls use
 * the same formatter instance at once. Each call polls an instance from a concurrent pool, or
 * creates one, sets its time zone, uses it, and returns it to the pool in a finally block. The
 * zone is the override if given, otherwise a DateTime argument's own zone, otherwise the JVM
 * default. DateOnly and TimeOnly values use the JVM default zone even when an override is set.
 */
package net.jalmetor.chrono;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DateFormatter
{
	private String _dateFormatString;
	/**
	 * Holds the idle formatters. It grows by one whenever checkout finds it empty, and nothing in
	 * this class removes instances except checkout.
	 */
	private ConcurrentLinkedQueue<SimpleDateFormat> _delegatePool = new ConcurrentLinkedQueue<SimpleDateFormat>();
	private TimeZone _overrideTimeZone;

	public DateFormatter(String dateFormatString)
	{
		this(dateFormatString, null);
	}

	public DateFormatter(String dateFormatString, TimeZone overrideTimeZone)
	{
		_dateFormatString = dateFormatString;
		_overrideTimeZone = overrideTimeZone;
	}

	protected TimeZone getDefaultTimeZone()
	{
		return _overrideTimeZone == null ? TimeZone.getDefault() : _overrideTimeZone;
	}

	protected TimeZone getTimeZone(DateProvider dateProvider)
	{
		// The override takes precedence even over a DateTime's own zone.
		if (_overrideTimeZone != null) return _overrideTimeZone;
		if (dateProvider != null && dateProvider instanceof DateTime) {
			DateTime dateTime = (DateTime) dateProvider;
			return dateTime.getTimeZone();
		}

		return getDefaultTimeZone();
	}

	public DateTime parse(String s) throws ParseException
	{
		// Stays null if checkout throws, and checkin then skips it.
		SimpleDateFormat dateFormat = null;
		try {
			dateFormat = checkout();
			// The zone is set on every use because a pooled instance keeps whatever zone its
			// previous caller gave it.
			dateFormat.setTimeZone(getDefaultTimeZone());
			Date d = dateFormat.parse(s);
			return new DateTime(d.getTime(), getDefaultTimeZone());
		} finally {
			checkin(dateFormat);
		}
	}

	public DateOnly parseDateOnly(String s) throws ParseException
	{
		SimpleDateFormat dateFormat = null;
		try {
			dateFormat = checkout();
			// A DateOnly holds midnight in the JVM default zone, so the date is read in that zone.
			dateFormat.setTimeZone(TimeZone.getDefault());
			Date d = dateFormat.parse(s);
			return new DateOnly(d.getTime());
		} finally {
			checkin(dateFormat);
		}
	}

	public String format(Date d)
	{
		return format(d, getDefaultTimeZone());
	}

	protected String format(Date d, TimeZone timeZone)
	{
		SimpleDateFormat dateFormat = null;
		try {
			dateFormat = checkout();
			dateFormat.setTimeZone(timeZone);
			return dateFormat.format(d);
		} finally {
			checkin(dateFormat);
		}
	}

	public String format(DateTime d)
	{
		// A null value formats as an empty string instead of failing.
		if (d == null) return "";
		return format(d.asDate(), getTimeZone(d));
	}

	public String format(DateOnly d)
	{
		if (d == null) return "";
		// Like parseDateOnly, in the JVM default zone, where the DateOnly holds its midnight.
		return format(d.asDate(), TimeZone.getDefault());
	}
	public String format(TimeOnly t)
	{
		if (t == null) return "";
		return format(t.asDate(), TimeZone.getDefault());
	}

	protected SimpleDateFormat checkout()
	{
		SimpleDateFormat dateFormat = _delegatePool.poll();
		if (dateFormat == null) {
			// An invalid pattern surfaces here on first use, as SimpleDateFormat's
			// IllegalArgumentException, not in the constructor.
			dateFormat = new SimpleDateFormat(_dateFormatString);
		}

		return dateFormat;
	}

	protected void checkin(SimpleDateFormat simpleDateFormat)
	{
		if (simpleDateFormat != null) _delegatePool.add(simpleDateFormat);
	}
}
