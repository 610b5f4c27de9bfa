/*
 * Common read and arithmetic view of a date value, implemented by DateOnly. ChronoHelper and
 * DateFormatter accept it and read a DateTime's own zone when given one.
 */
package net.jalmetor.chrono;

import java.util.Date;

import net.jalmetor.lang.TimeDuration;

public interface DateProvider
{
	Month getMonth();

	int getMonthNumber();

	int getMonthIndex();

	int getDay();

	int getYear();

	long inMillis();

	boolean isToday();

	boolean isTomorrow();

	Date asDate();

	DateOnly asDateOnly();

	DateTime asDateTime();

	DayOfWeek getDayOfWeek();

	DateProvider add(int addField, int amount);

	DateProvider add(TimeDuration duration);
}
