package net.jalmetor.lang;

/**
 * TypeManagers deal with classes, and know how do perform operations related to that class. For example: persistence, conversion, longevity, etc.
 * 
 */
public interface TypeManager {
	/**
	 * The factory asks newest managers first; the first one returning true is used for that class.
	 */
	public boolean canManageType(Class<?> clazz);
}
