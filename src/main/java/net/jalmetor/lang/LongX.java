/*
 * Encodes a long as eight big-endian bytes, parses a nullable long, and compares two longs.
 */
package net.jalmetor.lang;

public class LongX {

	public final static byte[] toBytes(final long l) {
		return toBytes(l, new byte[8], 0);
	}
	
	public final static byte[] toBytes(final long l, final byte[] bytes, final int offset) {
	    // Most significant byte first, the same layout IntegerX uses, over eight bytes.
	    bytes[offset] = (byte)(l >>> 56);
	    bytes[offset + 1] = (byte)(l >>> 48);
	    bytes[offset + 2] = (byte)(l >>> 40);
	    bytes[offset + 3] = (byte)(l >>> 32);
	    bytes[offset + 4] = (byte)(l >>> 24);
	    bytes[offset + 5] = (byte)(l >>> 16);
	    bytes[offset + 6] = (byte)(l >>> 8);
	    bytes[offset + 7] = (byte)(l >>> 0);
	    return bytes;
	}

	/**
	 * Null yields null; any other string goes to Long.parseLong, which throws
	 * NumberFormatException on bad input.
	 */
	public static Long parseLong(final String s) {
		if (s == null)
			return null;
		return Long.parseLong(s);
	}

	public static final int compareTo(final long l1, final long l2) {
        // Compares directly, so no subtraction can overflow.
        if (l1 > l2) {
            return 1;
        } else if (l1 < l2) {
            return -1;
        }
        return 0;
    }
}
