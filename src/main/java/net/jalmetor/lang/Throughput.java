/*
 * Measurement of bytes per second, built on MetaMeasurement units that each scale the base unit by
 * a power of 1024.
 */
package net.jalmetor.lang;

/**
 * A throughput is a measure of bytes per second
 * 
 * @see ByteSize
 * @see TimeDuration
 */
public class Throughput extends Measurement<Throughput> {

	private static final long serialVersionUID = 1691485005522980060L;
	
	private static final MetaMeasurement _metaMeasurement = new MetaMeasurement("throughput");
	/**
	 * Each factor is the unit's size in bytes per second, e.g. MBps = 1048576 = 1024 × 1024.
	 */
	private static final MetaMeasurement.Unit BytesPerSecond = _metaMeasurement.addUnit ( 
    		1L,              "Bps","Bps","Bps", true );
	private static final MetaMeasurement.Unit KiloBytesPerSecond = _metaMeasurement.addUnit ( 
    		1024L,           "KBps","KBps","KBps", true );
	private static final MetaMeasurement.Unit MegaBytesPerSecond = _metaMeasurement.addUnit ( 
    		1048576L,        "MBps","MBps","MBps", true );
	private static final MetaMeasurement.Unit GigaBytesPerSecond = _metaMeasurement.addUnit ( 
    		1073741824L,     "GBps","GBps","GBps", true );
	private static final MetaMeasurement.Unit TeraBytesPerSecond = _metaMeasurement.addUnit ( 
    		1099511627776L,  "TBps","TBps","TBps", true );
	
	public Throughput(ByteSize size,TimeDuration duration) {
		// Divides the size's raw value by the duration in seconds and truncates to a long, e.g.
		// 10,485,760 over 4.0 s is stored as 2,621,440 Bps.
		super((long)(size.getValue()/duration.inSeconds()),BytesPerSecond);
	}
    public Throughput(String s) {
    	super(s);
    }
    @Override
	protected MetaMeasurement getMetaMeasurement() { return _metaMeasurement; }
    @Override
    public String toString() { return toEstimatedString(false);  }
}
