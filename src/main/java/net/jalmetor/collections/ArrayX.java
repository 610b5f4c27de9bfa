/*
 * Static helpers for arrays. They box primitive arrays into Object arrays, compare arrays element
 * by element, copy arrays into lists or iterators, grow an array, and join strings.
 */
package net.jalmetor.collections;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.jalmetor.lang.SystemX;

public class ArrayX {

	public static Object[] primitiveToReference(Object o) {
		Object[] r;
		// Non-arrays and arrays of references fail here. A char array passes this check but
		// matches no branch below, so it fails in the final else.
		if (!o.getClass().isArray() || !o.getClass().getComponentType().isPrimitive()) {
			throw new RuntimeException("not a primitive array");
		}
		if (o instanceof byte[]) {
			byte[] b = (byte[]) o;
			r = new Object[b.length];
			for (int i = 0; i < b.length; i++) {
				r[i] = new Byte(b[i]);
			}
		} else if (o instanceof short[]) {
			short[] b = (short[]) o;
			r = new Object[b.length];
			for (int i = 0; i < b.length; i++) {
				r[i] = new Short(b[i]);
			}
		} else if (o instanceof int[]) {
			int[] b = (int[]) o;
			r = new Object[b.length];
			for (int i = 0; i < b.length; i++) {
				r[i] = new Integer(b[i]);
			}
		} else if (o instanceof long[]) {
			long[] b = (long[]) o;
			r = new Object[b.length];
			for (int i = 0; i < b.length; i++) {
				r[i] = new Long(b[i]);
			}
		} else if (o instanceof boolean[]) {
			boolean[] b = (boolean[]) o;
			r = new Object[b.length];
			for (int i = 0; i < b.length; i++) {
				r[i] = new Boolean(b[i]);
			}
		} else if (o instanceof float[]) {
			float[] b = (float[]) o;
			r = new Object[b.length];
			for (int i = 0; i < b.length; i++) {
				r[i] = new Float(b[i]);
			}
		} else if (o instanceof double[]) {
			double[] b = (double[]) o;
			r = new Object[b.length];
			for (int i = 0; i < b.length; i++) {
				r[i] = new Double(b[i]);
			}
		} else {
			throw new RuntimeException("don't know how to handle type " + o.getClass().getName());
		}
		return r;
	}

	/**
	 * Compares the lengths first, then each byte. A null argument throws NullPointerException.
	 */
	public static boolean equals(byte[] a, byte[] b) {
		if (a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

	public static <T> List<T> arrayToList(T[] a) {
		List<T> r = new ArrayList<T>();
		// The list is a new ArrayList, so later changes to it do not touch the array.
		Collections.addAll(r, a);
		return r;
	}

	public static String toString(String[] a) {
		StringBuffer sb = new StringBuffer();
		// Joins with commas and quotes only non-null elements, so {"a", null} becomes "a",null and
		// an empty array becomes the empty string.
		for (int i = 0; i < a.length; i++) {
			if (i != 0) {
				sb.append(",");
			}
			if (a[i] != null) {
				sb.append('"');
			}
			sb.append(a[i]);
			if (a[i] != null) {
				sb.append('"');
			}
		}
		return sb.toString();
	}

	public static <T> T[] resizeArray(T[] a, int increase) {
		@SuppressWarnings({ "unchecked"})
		T[] newArray = (T[]) Array.newInstance(a.getClass().getComponentType(), a.length + increase);
		SystemX.arraycopy(a, newArray);
		return newArray;
	}

	public static boolean arrayContentsEqual(Object[] a, Object[] b) {
		// Two nulls are equal and one null is not. Elements are compared pairwise with equals, and
		// a null element matches only null.
		if (a==null){
			if (b==null){
				return true;
			} else {
				return false;
			}			
		} else if (b==null){
			return false;
		}
		if (a.length!=b.length){
			return false;
		}
		for (int i =0 ; i < a.length; i++){
			Object element_a = a[i];
			Object element_b = b[i];
			if (element_a == null){
				if (element_b != null){
					return false;
				}
			} else {
				if (element_b == null){
					return false;
				} else {
					if (!element_a.equals(element_b)){
						return false;
					}
				}
			}
		}
		return true;
	}

    public static <T> T[] makeArray(T ... elements) {
	    // Returns the varargs array itself, not a copy.
	    return elements;
	}

    public static <T> List<T> asList(T[] values) {
        final List<T> result = new ArrayList<T>();
        Collections.addAll(result,values);
        return result;
    }
    
    public static <T> Iterator<T> asIterator(T[] values) {
        List<T> list = new ArrayList<T>();
        Collections.addAll(list,values);
        // Iterates over a copy, so removing through the iterator leaves the array unchanged.
        return list.iterator();
    }

}
