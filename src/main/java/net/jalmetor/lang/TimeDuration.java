/*
 * Length of time held as a Measurement with milliseconds as the base unit. A duration is built
 * from a millisecond count or parsed from text such as "15m" or "1 day" against the unit table
 * below, and the in* methods convert it to other units. Months are a fixed 30 days and years are
 * fixed at 365.25 days.
 */
package net.jalmetor.lang;

/**
 * TimeDuration is a length of time (expressed in one or milliseconds, seconds, minutes, hours, days, etc.)
 * 
 * @see TimeOnly
 * @see ByteSize
 * @see Throughput
 */
public class TimeDuration extends Measurement<TimeDuration> {
	private static final long serialVersionUID = -4775754892792481697L;

	private static final MetaMeasurement _metaMeasurement = new MetaMeasurement("time duration");
	/**
	 * Each unit's factor is its length in milliseconds, e.g. a week is 7×24×60×60×1000 =
	 * 604,800,000 and a month is 2,592,000,000.
	 */
	private static final MetaMeasurement.Unit Milliseconds = _metaMeasurement.addUnit ( 
			1L,              "millisecond", "milliseconds", "ms" , true, "msec", "msecs" );
	private static final MetaMeasurement.Unit Seconds = _metaMeasurement.addUnit ( 
    		1000L,           "second", "seconds", "s" , true, "sec", "secs" );
	private static final MetaMeasurement.Unit Minutes = _metaMeasurement.addUnit ( 
    		60L*1000L,       "minute", "minutes", "m" , true, "min", "mins" );
	private static final MetaMeasurement.Unit Hours   = _metaMeasurement.addUnit ( 
			60L*60*1000L,    "hour",   "hours",   "h" , true );
	private static final MetaMeasurement.Unit Days    = _metaMeasurement.addUnit (
			24L*60*60*1000L, "day",    "days",    "d" , true );
	private static final MetaMeasurement.Unit Weeks   = _metaMeasurement.addUnit (
			7L*24*60*60*1000L,"week",   "weeks",   "w" , true );
	private static final MetaMeasurement.Unit Months  = _metaMeasurement.addUnit ( 
    		30L*24*60*60*1000L,"month", "months",  "mnth", false );
    
	// 365.25 days
	private static final MetaMeasurement.Unit Years   = _metaMeasurement.addUnit ( 
			31557600000L,    "year", "years", "y" , true, "yr" );
    
	/**
	 * The no-argument duration is zero, expressed in minutes.
	 */
	public TimeDuration() { super(0.0D, Minutes); }
    public TimeDuration(long milliseconds) { super(milliseconds, Milliseconds); }
    public TimeDuration(String s) { super(s); }
    
    @Override
	protected MetaMeasurement getMetaMeasurement() { return _metaMeasurement; }
    
    /**
     * The base unit is milliseconds, so the stored value is returned as it is; the other in*
     * methods return doubles, e.g. 1500 ms gives inSeconds() = 1.5.
     */
    public long inMilliseconds() { return  getValue(); }
    public double inSeconds() { return convertTo(Seconds); }
    public double inMinutes() { return convertTo(Minutes); }
    public double inHours()   { return convertTo(Hours); }
    public double inDays()    { return convertTo(Days); }
    public double inYears()   { return convertTo(Years); }
    
    public void sleep() {
    	ThreadX.sleep(this);
    }
    
    public Throughput asThroughput(final ByteSize size) {
    	return new Throughput(size,this);
    }
    
    public static TimeDuration fromMilliseconds(long milliseconds) {
    	return new TimeDuration(milliseconds);
    }
    public static TimeDuration fromMinutes(double minutes) {
    	// Truncates toward zero, e.g. 1.5 minutes gives 90,000 ms, while 0.00001 minutes gives 0.
    	return fromMilliseconds((long)(minutes*60000.0));
    }
    public static TimeDuration fromSeconds(double seconds) {
    	return fromMilliseconds((long)(seconds*1000.0));
    }
    public static TimeDuration fromDays(double days) {
    	// Unlike the other factories, this goes through string parsing with the "days" unit rather
    	// than a millisecond conversion.
    	return new TimeDuration(days+" days");
    }
    
    public final static TimeDuration ZERO = new TimeDuration(0L);
    /**
     * Largest representable duration, Long.MAX_VALUE milliseconds.
     */
    public final static TimeDuration MAX = new TimeDuration(Long.MAX_VALUE);

    
}
