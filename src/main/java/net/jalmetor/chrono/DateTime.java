/*
 * Wraps a private GregorianCalendar to give an immutable-style date and time value: every
 * arithmetic and zone-conversion method clones the calendar or builds a new instance instead of
 * changing this one. The constructors all end in one of a few calendar setups, with a missing zone
 * meaning the JVM default zone. Comparison, equality and hashing use only the instant in
 * milliseconds, so the same instant in two zones compares equal, while getters read wall-clock
 * fields in the object's own zone. The class also converts to and from SQL, Date, DateOnly and
 * TimeOnly values and formats itself as text.
 */
package net.jalmetor.chrono;

import java.io.Serializable;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import net.jalmetor.lang.AbstractComparable;
import net.jalmetor.lang.LongX;
import net.jalmetor.lang.TimeDuration;

/**
 * Represents a date and time. Comparable to {@link java.util.GregorianCalendar}
 * and {@link java.sql.Timestamp}, but has more reasonable defaults. In particular, the
 * default timezone is the local timezone (as opposed to GMT).
 */

public class DateTime extends AbstractComparable<DateTime> implements
        Serializable, Cloneable, DateProvider, TimeProvider {

    private static final long serialVersionUID = 271975900318193867L;
    /**
     * Shared formatter whose quoted literals wrap the date in JavaScript source text, giving a
     * string of the form new Date("MM/dd/yyyy HH:mm:ss GMT +0100") with the zone offset at the
     * end.
     */
    private static final DateFormatter _javaScriptDateFormatter = new DateFormatter(
            "'new Date(\"'MM/dd/yyyy HH:mm:ss 'GMT' Z'\")'");

    /**
     * The only state; it is cloned before any change, so this instance's instant and zone never
     * change after construction.
     */
    private final GregorianCalendar _delegate;

    /**
     * Creates a DateTime based on the current System date/time.
     */
    public DateTime() {
        _delegate = new GregorianCalendar();
    }

    /**
     * Creates a DateTime based on year, month, etc. args.
     *
     * @see GregorianCalendar#GregorianCalendar(int, int, int, int, int, int)
     */
    public DateTime(int year, Month month, int day, int hour, int minutes,
                    int seconds) {
        this(year, month.number(), day, hour, minutes, seconds, null);
    }

    /**
     * Creates a DateTime based on year, month, etc. args.
     *
     * @see GregorianCalendar#GregorianCalendar(java.util.TimeZone)
     */
    public DateTime(int year, Month month, int day, int hour, int minutes,
                    int seconds, TimeZone zone) {
        this(year, month.number(), day, hour, minutes, seconds, zone);
    }


    public DateTime(DateOnly date, TimeOnly time) {
        this(date, time, null);
    }

    public DateTime(DateOnly date, TimeOnly time, TimeZone zone) {
        this(date.getYear(), date.getMonthNumber(), date.getDay(), time
                .getHour(), time.getMinutes(), time.getSeconds(), zone);
        // Set after the delegating constructor because that constructor always zeroes the
        // millisecond field.
        _delegate.set(GregorianCalendar.MILLISECOND, time.getMillisecond());
    }

    public DateTime(long timeMillis) {
        this(timeMillis, null);
    }

    public DateTime(long timeMillis, TimeZone zone) {
        _delegate = new GregorianCalendar();
        // Setting the zone after the time keeps the instant and only changes which wall-clock
        // fields the getters report; a null zone leaves the default zone.
        _delegate.setTime(new Date(timeMillis));
        if (zone !=null) _delegate.setTimeZone(zone);
    }

    private DateTime(int year, Month month, int day, int hour, int minutes,
                     TimeZone zone) {
        this(year, month.number(), day, hour, minutes, 0, zone);
    }

    private DateTime(int year, int month, int day, int hour, int minutes,
                     int seconds) {
        this(year, month, day, hour, minutes, seconds, null);
    }

    private DateTime(int year, int month, int day, int hour, int minutes,
                     int seconds, TimeZone zone) {
        // A null zone falls back to the JVM default zone, which is how the public constructors
        // without a zone argument get local time.
        if (zone == null) {
            zone = TimeZone.getDefault();
        }
        _delegate = new GregorianCalendar(zone);
        // Calendar months are zero-based, so month number 3 (March) is stored as index 2.
        _delegate.set(year, month - 1, day, hour, minutes, seconds);
        // The new calendar starts at the current time, so without this line the current
        // millisecond would leak into the built value.
        _delegate.set(GregorianCalendar.MILLISECOND, 0);
    }

    public DateTime(GregorianCalendar cal) {
        // Cloned so later changes to the caller's calendar cannot alter this value.
        _delegate = (GregorianCalendar) cal.clone();
    }

    public DateTime(Date date) {
        _delegate = new GregorianCalendar();
        _delegate.setTime(date);
    }

    public DateTime(int year, Month month, int day, int hour, int minutes) {
        this(year, month.number(), day, hour, minutes, 0);
    }


    public DateTime(DateTime dateTime, TimeZone timeZone) {
        this(dateTime.asDate(), timeZone);
    }

    public DateTime(Date date, TimeZone timeZone) {
        _delegate = new GregorianCalendar(timeZone);
        _delegate.setTime(date);
    }


    public boolean isToday() {
        return ChronoHelper.Instance.isToday(this);
    }

    public boolean isTomorrow() {
        return ChronoHelper.Instance.isTomorrow(this);
    }

    public int getYear() {
        return _delegate.get(Calendar.YEAR);
    }

    public int getDecade() {
        // Drops the last digit of the year, so 1987 gives 1980.
        return (getYear() / 10) * 10;
    }

    public Month getMonth() {
        // Calendar.MONTH is zero-based and the Month constants are declared January to December,
        // so the index is the ordinal directly.
        return Month.values()[getMonthIndex()];
    }

    public int getMonthIndex() {
        return _delegate.get(Calendar.MONTH);
    }
    public int getMonthNumber() { return _delegate.get(Calendar.MONTH) + 1; }

    public int getDay() {
        return _delegate.get(Calendar.DAY_OF_MONTH);
    }

    public DayOfWeek getDayOfWeek() {
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and DayOfWeek is declared
        // starting with Sunday, so subtracting 1 gives its ordinal.
        return DayOfWeek.values()[_delegate.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public int getHour() {
        return _delegate.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinutes() {
        return _delegate.get(Calendar.MINUTE);
    }

    public int getSeconds() {
        return _delegate.get(Calendar.SECOND);
    }

    public int getMillisecond() {
        return _delegate.get(Calendar.MILLISECOND);
    }

    public DateTime add(int type, int amt) {
        // Calendar arithmetic on a clone, so this object is untouched and field overflow rolls
        // over, for example adding one month to January 31 clamps to the last day of February.
        GregorianCalendar newCal = (GregorianCalendar) _delegate.clone();
        newCal.add(type, amt);
        return new DateTime(newCal);
    }

    public DateTime add(TimeDuration days) {
        // Shifts by exact elapsed milliseconds in the same zone, unlike the calendar-field
        // arithmetic of add(int, int).
        return new DateTime(inMillis() + days.inMilliseconds(), getTimeZone());
    }

    public DateTime addYears(int years) {
        return add(Calendar.YEAR, years);
    }

    public DateTime addMonths(int months) {
        return add(Calendar.MONTH, months);
    }

    public DateTime subtractMonths(int months) {
        return addMonths(-1 * months);
    }

    public DateTime subtractDays(int days) {
        return addDays(-1 * days);
    }

    public DateTime addDays(int days) {
        return add(Calendar.DAY_OF_MONTH, days);
    }

    public DateTime addHours(int hours) {
        return add(Calendar.HOUR, hours);
    }

    public Timestamp asSqlTimestamp() {
        return new Timestamp(this.inMillis());
    }

    public Date asDate() {
        return _delegate.getTime();
    }

    public GregorianCalendar asCalendar() {
        // Returns a clone so callers cannot change this object's internal calendar.
        return (GregorianCalendar) _delegate.clone();
    }

    public Meridian getMeridian() {
        if (this.getHour() < 12) {
            return Meridian.AM;
        } else {
            return Meridian.PM;
        }
    }

    // 24 Hour -> 12 Hour.  0 == 12.  13 = 1.  etc.
    public int getHourAs12Hour() {
        int hour = this.getHour();
        if (hour == 0) {
            return 12;
        } else if (hour > 12) {
            return hour - 12;
        } else {
            return hour;
        }
    }

    public TimeDuration diff(DateTime dt2) {
        // Positive when this value is later than dt2; the result is passed to TimeDuration as a
        // millisecond string such as "5000ms".
        return new TimeDuration((_delegate.getTimeInMillis() - dt2._delegate
                .getTimeInMillis())
                + "ms");
    }

    public TimeDuration absDiff(DateTime dt2) {
        return new TimeDuration(Math.abs(_delegate.getTimeInMillis()
                - dt2._delegate.getTimeInMillis())
                + "ms");
    }

    public TimeDuration absDiff() {
        // Distance to the current system time regardless of direction.
        return new TimeDuration(Math.abs(_delegate.getTimeInMillis()
                - System.currentTimeMillis())
                + "ms");
    }

    public TimeDuration diff() {
        // This value minus now, so the result is negative for a value in the past.
        return diff(new DateTime());
    }


    public int compareTo(DateTime other) {
        // Orders by instant only, ignoring time zones.
        return LongX.compareTo(_delegate.getTimeInMillis(), other._delegate.getTimeInMillis());
    }

    public TimeZone getTimeZone() {
        return _delegate.getTimeZone();
    }

    public DateTime subtract(TimeDuration duration) {
        return new DateTime(inMillis() - duration.inMilliseconds(), getTimeZone());
    }

    public boolean equals(Object dt2) {
        // A Date argument matches when it holds the same instant, since Date.equals compares
        // milliseconds.
        if ((dt2 instanceof Date)) {
            return dt2.equals(this.asDate());
        } else if ((dt2 instanceof GregorianCalendar)) {
            // GregorianCalendar.equals also compares calendar settings such as the time zone, so
            // this branch is stricter than the DateTime branch below.
            return dt2.equals(this._delegate);
        }
        if (dt2 instanceof DateTime) {
            DateTime obj = (DateTime) dt2;
            // Only the instant is compared, matching compareTo and hashCode.
            return this._delegate.getTimeInMillis() == obj._delegate.getTimeInMillis();
        }
        return false;
    }

    public TimeOnly asTimeOnly() {
        return new TimeOnly(getHour(), getMinutes(), getSeconds(), getMillisecond());
    }

    public DateOnly asDateOnly() {
        return new DateOnly(getYear(), getMonth(), getDay());
    }

    public int hashCode() {
        // Hashes the instant, so values that are equal as DateTimes hash alike.
        return new Long(_delegate.getTimeInMillis()).hashCode();
    }

    public String toString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
        // Formats in this value's own zone, so the Z pattern prints that zone's offset.
        sdf.setTimeZone(getTimeZone());
        return sdf.format(asDate());
    }

    public String asJavaScriptFormattedString() {
        return _javaScriptDateFormatter.format(this);
    }

    public String asFriendlyString() {
        return "";
    }

    public DateTime toTimeZone(String timeZoneId) {
        return toTimeZone(TimeZone.getTimeZone(timeZoneId));


    }

    public DateTime toTimeZone(TimeZone timeZone) {
        // Returns the same instance when the zone already matches.
        if (_delegate.getTimeZone().equals(timeZone)) {
            return this;
        }

        // Reading the instant makes the calendar compute it before the clone below; otherwise the
        // clone would read its fields in the new zone.
        Long t = inMillis();
        // The public calendar constructor clones the delegate, so changing the clone's zone leaves
        // this object unchanged.
        DateTime dateTime = new DateTime(_delegate);
        // Keeps the instant and only changes which wall-clock fields are reported.
        dateTime._delegate.setTimeZone(timeZone);

        return dateTime;

    }

    public DateTime toTimeZone(TimeZone timeZone, boolean keepTimeTheSame) {
        // Reading the instant makes the calendar compute it before the clone below; otherwise the
        // clone would read its fields in the new zone.
        Long t = inMillis();

        DateTime dateTime = new DateTime(_delegate);
        dateTime._delegate.setTimeZone(timeZone);
        // Rebuilds the same wall-clock fields in the new zone, which moves the instant; for
        // example, 09:00 in one zone becomes 09:00 in the target zone.
        if (keepTimeTheSame) {
            // The seconds-level constructor zeroes the milliseconds, so they are added back here.
            dateTime = new DateTime(getYear(), getMonthNumber(), getDay(), getHour(), getMinutes(), getSeconds(), timeZone).add(Calendar.MILLISECOND, getMillisecond());
        }

        return dateTime;

    }


    public long inMillis() {
        return _delegate.getTimeInMillis();
    }


    public static DateTime wrap(Date date) {
        // Null-tolerant factory: a null Date gives null instead of an exception.
        if (date == null) return null;
        return new DateTime(date);
    }

    public DateTime asDateTime(DateOnly dateOnly) {
        // Combines the given date with this value's time of day; the result uses the default zone,
        // not this value's zone.
        return new DateTime(dateOnly, asTimeOnly());
    }

    @Override
    public DateTime asDateTime() {
        return this;
    }

    public boolean before(DateTime other) {
        return lessThan(other);
    }

    public boolean after(DateTime other) {
        return greaterThan(other);
    }

    public boolean isInTheFuture() {
        // Compared against a fresh now, so a value equal to the current millisecond is neither
        // future nor past.
        return after(new DateTime());
    }

    public boolean isInThePast() {
        return before(new DateTime());
    }


    public static DateTime create(java.sql.Date date, Time time) {
        int y;
        // java.sql.Date.getYear returns the year minus 1900, so a value below 1900 is treated as
        // an offset, for example 99 becomes 1999.
        if (date.getYear() < 1900) {
            y = date.getYear() + 1900;

        } else {
            y = date.getYear();
        }
        // Built in the default zone with milliseconds zeroed; Date months are zero-based, hence
        // the +1.
        return new DateTime(
                y, date.getMonth() + 1, date.getDate(),
                time.getHours(), time.getMinutes(), time.getSeconds());
    }
}
