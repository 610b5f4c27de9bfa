package net.jalmetor.chrono;

import java.util.TimeZone;


/**
 * Shared singleton reached through Instance.
 */
public class ChronoHelper
{
	public static final ChronoHelper Instance = new ChronoHelper();


	private ChronoHelper()
	{
	}

	public boolean isToday(DateProvider d)
	{
		return isSameDay(d, getStartOfToday(getTimeZone(d)));
	}

	/**
	 * Only DateTime carries its own zone; every other provider is read in the JVM default zone.
	 */
	TimeZone getTimeZone(DateProvider d)
	{
		if (d instanceof DateTime) {
			DateTime dateTime = (DateTime) d;
			return dateTime.getTimeZone();
		}
		return TimeZone.getDefault();
	}

	public boolean isTomorrow(DateProvider d)
	{
		return isSameDay(d, getStartOfTomorrow(getTimeZone(d)));
	}

	/***
	 * @param d
	 * @return true when the given date is today. Accounts for different time zones!
	 */
	public boolean isTodayOld(DateProvider d)
	{
		long checkMillis = d.inMillis();
		DateTime startOfToday = getStartOfToday(getTimeZone(d));
		DateTime startOfTomorrow = startOfToday.addDays(1);
		long startOfTodayMillis = startOfToday.inMillis();
		long startOfTomorrowMillis = startOfTomorrow.inMillis();

		return startOfTodayMillis <= checkMillis && startOfTomorrowMillis > checkMillis;
	}

	/**
	 * @param d
	 * @return true when the given date is tomorrow. Accounts for different time zones!
	 */
	public boolean isTomorrowOld(DateProvider d)
	{
		long checkMillis = d.inMillis();
		DateTime startOfToday = getStartOfToday(getTimeZone(d));
		DateTime startOfTomorrow = startOfToday.addDays(1);
		long startOfTomorrowMillis = startOfTomorrow.inMillis();
		long startOfDayAfterTomorrowMillis = startOfTomorrow.addDays(1).inMillis();

		return startOfTomorrowMillis <= checkMillis && startOfDayAfterTomorrowMillis > checkMillis;
	}

	/**
	 * If the zones differ, compareTo is re-expressed in testProvider's zone and this method is
	 * called again. The converted value then has the same zone, so the second call compares date
	 * fields directly.
	 */
	public boolean isSameDay(DateProvider testProvider, DateProvider compareTo)
	{
		// same time zone: compare the date fields directly
		if (getTimeZone(compareTo).equals(getTimeZone(testProvider))) {
			if (testProvider.getYear() == compareTo.getYear()
				&& testProvider.getMonth() == compareTo.getMonth()
				&& testProvider.getDay() == compareTo.getDay()) {
				return true;
			}
		} else {
			return isSameDay(testProvider, new DateTime(compareTo.inMillis(), getTimeZone(testProvider)));
		}
		return false;
	}

	public DateTime getStartOfToday(TimeZone tz)
	{
		DateTime now = new DateTime(System.currentTimeMillis(), tz);
		return new DateTime(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0, tz);
	}

	/**
	 * Adds one calendar day to now in tz, then truncates to midnight in tz.
	 */
	public DateTime getStartOfTomorrow(TimeZone tz)
	{
		DateTime now = new DateTime(System.currentTimeMillis(), tz).addDays(1);
		return new DateTime(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0, tz);
	}
}
