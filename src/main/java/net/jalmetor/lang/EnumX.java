package net.jalmetor.lang;

import java.lang.reflect.Method;
import java.util.List;

import net.jalmetor.collections.ListX;

public class EnumX {

	/**
	 * Return the enum of the given Class referenced by the ordinal. For
	 * example - <code>Priority p = EnumX.valueOf(Priority.class, n);</code>
	 */
	public static <T extends Enum> T valueOf(Class<T> clazz, int ordinal) {
		try {
			// Enum values() returns a new array on each call, so the caller may change it.
			Method values = clazz.getMethod("values");
			Enum[] enums = (Enum[]) values.invoke(null);
			if (ordinal < 0 || ordinal >= enums.length)
				return null;
			return (T) enums[ordinal];
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Return an array of enum values of the given clazz
	 */
	public static <T extends Enum> T[] values(Class<T> clazz) {
		try {
			Method values = clazz.getMethod("values");
			T[] enums = (T[]) values.invoke(null);
			return enums;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Return a List of enum values of the given clazz
	 */
	public static <T extends Enum> List<T> valuesAsList(Class<T> clazz) {
		return ListX.create(values(clazz));
	}
}
