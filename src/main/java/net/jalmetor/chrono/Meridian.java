/*
 * Marks a time before noon as AM and from noon onward as PM, as DateTime.getMeridian does for
 * hours 0 to 11 and 12 to 23.
 */
package net.jalmetor.chrono;

public enum Meridian {
     AM,PM;
}
