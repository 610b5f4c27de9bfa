/*
 * Holds a data size as a whole number of bytes, kept in the Byte unit of Measurement, and converts
 * it to binary multiples, where each unit is 1024 times the one before.
 */
package net.jalmetor.lang;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

/**
 * Models sizes of units of data.
 */
public class ByteSize extends Measurement<ByteSize> {
    @SuppressWarnings("unused")
	private static final Logger logger = LoggerHelper.getLogger();
    
    private static final long serialVersionUID = 6482725121928870161L;

    /**
     * Static fields initialise in textual order, so this must come before the units that call
     * addUnit on it. The units must in turn come before ZERO and MAX, whose constructor passes
     * Byte.
     */
    private static final MetaMeasurement _metaMeasurement = new MetaMeasurement("byte size");
    private final static MetaMeasurement.Unit Byte = _metaMeasurement.addUnit(1, "byte", "bytes", "B", true);
    private final static MetaMeasurement.Unit Kilobyte = _metaMeasurement.addUnit(1024, "kilobyte", "kilobytes", "KB", true);
    private final static MetaMeasurement.Unit Megabyte = _metaMeasurement.addUnit(1024*1024, "megabyte", "megabytes", "MB", true);
    private final static MetaMeasurement.Unit Gigabyte = _metaMeasurement.addUnit(1024*1024*1024, "gigabyte", "gigabytes", "GB", true);
    /**
     * Long operands are needed here: 1024^4 is 1099511627776, past int range, while 1024^3 =
     * 1073741824 still fits an int.
     */
    private final static MetaMeasurement.Unit Terabyte = _metaMeasurement.addUnit(1024L*1024L*1024L*1024L, "terabyte", "terabytes", "TB", true);
    
    public final static ByteSize ZERO = new ByteSize(0);
    public final static ByteSize MAX = new ByteSize(Long.MAX_VALUE);
    
    public ByteSize(long byteSize) {
        super(byteSize, Byte);
    }
    
    public ByteSize(String s){
        super(s);
    }

    protected MetaMeasurement getMetaMeasurement() {
        return _metaMeasurement;
    }

    public long inBytes(){
        return getValue();
    }
    
    public double inKilobytes(){
        return convertTo(Kilobyte);
    }

    public double inMegabytes(){
        return convertTo(Megabyte);
    }

    public double inGigabytes(){
        return convertTo(Gigabyte);
    }
    
    public String toString(){
        return this.toEstimatedString(false);
    }
    
    /**
     * Compares raw byte counts, so no unit conversion or rounding takes part.
     */
    public boolean isGreaterThan(ByteSize other){
        return this.inBytes() > other.inBytes();
    }
    
    public Throughput asThroughput(TimeDuration inTime){
        return new Throughput(this, inTime);
    }
}
