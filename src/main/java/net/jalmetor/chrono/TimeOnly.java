/*
 * Represents a time of day as one count of milliseconds since midnight, and every hour, minute,
 * second and meridian getter derives its value from that count. Instances come from component
 * values, a java.sql.Time, the current clock, or text parsed against a list of patterns tried in
 * order. Formatting gives 24-hour, 12-hour-with-meridian, military and quoted JSON strings, and
 * pairing with a DateOnly yields a DateTime. The single field is final, so add returns a new
 * instance.
 */
package net.jalmetor.chrono;

import java.io.Serializable;
import java.sql.Time;
import java.text.ParseException;
import java.util.Date;

import net.jalmetor.lang.AbstractComparable;
import net.jalmetor.lang.StringX;
import net.jalmetor.lang.TimeDuration;

public class TimeOnly extends AbstractComparable<TimeOnly> implements TimeProvider,Serializable {

	private static final long serialVersionUID = -1139954411597601943L;

	private static final DateFormatter _dateFormatterMillis = new DateFormatter("HH:mm:ss.SSS");

	private static final DateFormatter _jsonDateFormatter = new DateFormatter("h:mm:ss aa");

	/**
	 * parse tries these top to bottom and the first pattern that parses without throwing decides
	 * the result. Forms with a meridian marker come before the bare 24-hour forms.
	 */
	private static final DateFormatter[] _uberFormatters = {
			new DateFormatter("h:mmaa"),
			new DateFormatter("h:mm aa"),
			new DateFormatter("haa"),
			new DateFormatter("h aa"),
			new DateFormatter("H:mm"),
			new DateFormatter("H")
			};


	/**
	 * This is zero milliseconds. LAST_MOMENT_IN_DAY is 86,399,999, one millisecond before the next
	 * midnight.
	 */
	public static final TimeOnly FIRST_MOMENT_IN_DAY=new TimeOnly(0,0,0,0);
	public static final TimeOnly LAST_MOMENT_IN_DAY=new TimeOnly(23,59,59,999);




	public TimeOnly(){
		// Reads the clock through java.sql.Time and the Time constructor below, which keeps only
		// whole seconds.
		this(new Time(System.currentTimeMillis()));
	}

	public TimeOnly(String s){
		this(parse(s)._millisecondsSinceMidnight);
	}




	/**
	 * Stores the value as given, with no range check.
	 */
	public TimeOnly(int millis){
		_millisecondsSinceMidnight = millis;
	}

	public TimeOnly( int hour, int minute, int second){
		this(hour, minute, second, 0);
	}

	public TimeOnly(Time time){
		// Only hour, minute and second are read, through the deprecated Date getters, so the
		// milliseconds of the Time are dropped.
		this(time.getHours(),time.getMinutes(),time.getSeconds(),0);
	}

	public TimeOnly(int hour, int minute, int second, int millis){
		// Each product is computed as a long, and the compound assignment narrows it back to int.
		// Example: 13, 30, 15, 250 gives 46,800,000 + 1,800,000 + 15,000 + 250 = 48,615,250.
		int ms = 0;
		ms += hour*3600000L;
		ms += minute*60000L;
		ms += second*1000;
		ms += millis;
		_millisecondsSinceMidnight=ms;
	}

	@Override
	public int compareTo(TimeOnly rhs){
		// Scales the difference to -1, 0 or 1 by dividing it by its own magnitude, e.g. 5,000 -
		// 2,000 yields 1.
		int r = _millisecondsSinceMidnight - rhs._millisecondsSinceMidnight;
		if (r !=0){
			r /= Math.abs(r);
		}
		return r;
	}
	@Override
	public int getHourAs12Hour(){
		// Maps hour 0 to 12 and hours 13..23 to 1..11, and leaves 1..12 unchanged, so noon stays
		// 12.
		int r = getHour();
		if (r==0){
			return 12;
		} else if (r>12){
			return r-12;
		}
		return r;
	}
	
	public int getHour(){
		// Gives whole hours: for 48,615,250 this is 13. Minutes use the remainder within the hour
		// (1,815,250 / 60,000 = 30), and seconds use the remainder within the minute (15,250 /
		// 1,000 = 15).
		return (int)(_millisecondsSinceMidnight/3600000L);
	}
	
	
	public int getMinutes(){
		return (int)((_millisecondsSinceMidnight%3600000L)/60000L);
	}
	
	
	public int getSeconds(){
		return (int)((_millisecondsSinceMidnight%60000L)/1000L);
	}
	
	
	@Override
	public int getMillisecond(){
		return _millisecondsSinceMidnight%1000;
	}


	final private int _millisecondsSinceMidnight;


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + _millisecondsSinceMidnight;
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		// Besides an exact class match and equal milliseconds, the superclass check must also
		// agree.
		if (!super.equals(obj)){
			return false;
		}
		if (getClass() != obj.getClass()){
			return false;
		}
		final TimeOnly other = (TimeOnly) obj;
		if (_millisecondsSinceMidnight != other._millisecondsSinceMidnight){
			return false;
		}
		return true;
	}


	public int inMillis(){
		return _millisecondsSinceMidnight;
	}

	public String asHourMinuteMeridianString(){
		StringBuilder r = new StringBuilder();
		r.append(getHourAs12Hour());
		r.append(":");
		StringX.appendNumeric(r, getMinutes(),2);
		r.append(' '+getMeridian().name());
		return r.toString();
	}


	@Override
	public Meridian getMeridian(){
		// Hours 0..11 are AM and 12..23 are PM, so noon is PM.
		if (getHour()<12){
			return Meridian.AM;
		} else {
			return Meridian.PM;
		}
	}

	public Date asDate(){
		// The deprecated Date constructor counts years from 1900 and months from zero, so the time
		// lands on January 1, 2000 in the default zone, with milliseconds dropped.
		return new Date(100,0,1,getHour(),getMinutes(),getSeconds());
	}

	@Override
	public DateTime asDateTime(DateOnly date){
		return new DateTime(date,this);
	}

	public String toJSONString(){
		// Pairs this time with today's DateOnly so the formatter gets a full DateTime, then wraps
		// the 12-hour output in double quotes.
		return '"'+_jsonDateFormatter.format(asDateTime(new DateOnly()))+'"';
	}

	public TimeOnly add(TimeDuration duration){
		// Adds in long milliseconds, then narrows the sum to int for the new instance.
		return new TimeOnly((int)(inMillis()+duration.inMilliseconds()));
	}

	@Override
	public String toString() {
		StringBuilder r = new StringBuilder();
		r.append(getHour());
		r.append(":");
		StringX.appendNumeric(r, getMinutes(),2);

		r.append(":");
		StringX.appendNumeric(r, getSeconds(),2);

		r.append(".");
		StringX.appendNumeric(r, getMillisecond(),3);
		return r.toString();
	}


	public String inMilitaryTime() {
		StringBuilder r = new StringBuilder();
		StringX.appendNumeric(r, getHour(), 2);
		r.append(":");
		StringX.appendNumeric(r, getMinutes(),2);
		return r.toString();
	}


	/**
	 * Returns null when every pattern throws ParseException.
	 */
	public static final TimeOnly parse(String s) {
		for (DateFormatter df : _uberFormatters) {
			try {
				return df.parse(s).asTimeOnly();
			} catch (ParseException e) {
				// try the next format
			}
		}
		return null;
	}

	public static void main(String[] args) {
		System.out.println(parse("8am"));
		System.out.println(parse("8 am"));
		System.out.println(parse("8:00am"));
		System.out.println(parse("8:00 am"));
	}

	@Override
	public TimeOnly asTimeOnly() {
		return this;
	}



}
