/*
 * Lets callers read the hour, minute, second, millisecond and meridian of any time-bearing value,
 * convert it to a TimeOnly, and pin it to a date as a DateTime.
 */
package net.jalmetor.chrono;

public interface TimeProvider {

	public abstract int getHourAs12Hour();
	public int getHour();	
	public int getMinutes();
	
	public abstract int getSeconds();
	public int getMillisecond();
	public Meridian getMeridian();
	public TimeOnly asTimeOnly();

	DateTime asDateTime(DateOnly date);
	

}
