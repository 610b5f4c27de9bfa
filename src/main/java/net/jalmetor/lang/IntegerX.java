/*
 * Encodes an int as four big-endian bytes and back, and compares ints and int arrays.
 */
package net.jalmetor.lang;

public class IntegerX {

	public final static byte[] toBytes(final int i) {
		return toBytes(i, new byte[4], 0);
	}
	
	public final static byte[] toBytes(final int i, final byte[] bytes, final int offset) {
	    // Most significant byte first: 0x01020304 becomes 01 02 03 04 starting at offset.
	    bytes[offset] = (byte)(i >>> 24);
	    bytes[offset + 1] = (byte)(i >>> 16);
	    bytes[offset + 2] = (byte)(i >>> 8);
	    bytes[offset + 3] = (byte)(i >>> 0);
	    return bytes;
	}

	public final static int fromBytes(final byte[] bytes, final int offset) {
		// Masking with 0xFF stops negative bytes from sign-extending before the shifted parts are
		// added.
		return ((bytes[offset] & 0xFF) << 24) + ((bytes[offset + 1] & 0xFF) << 16) + ((bytes[offset + 2] & 0xFF) << 8) + ((bytes[offset + 3] & 0xFF) << 0);
	}

	public final static int fromBytes(final byte[] bytes) {
		return fromBytes(bytes, 0);
	}

	public static final int compareTo(final int i1, final int i2) {
        // need to use long because of int limits
        final long diff = (long) i1 - i2;
        // For compareTo(Integer.MAX_VALUE, -1) the int difference would wrap negative; as a long
        // it is 2147483648, so the result is 1.
        if (diff > 0) {
            return 1;
        } else if (diff < 0) {
            return -1;
        }
        return 0;
    }

	/**
	 * Compares lexicographically over v1's length only. v2 must be at least that long, and if v1
	 * is a prefix of v2 the result is 0.
	 */
	public static final int compareTo(final int[] v1, final int[] v2) {
	    for (int i = 0; i < v1.length; i++) {
	        final int compareTo = compareTo(v1[i], v2[i]);
	        if (compareTo != 0) {
	            return compareTo;
	        }
        }
	    return 0;
	}

}
