/*
 * A function that takes no arguments and produces a value of ReturnType.
 */
package net.jalmetor.lang;

public interface Function0<ReturnType> {

	ReturnType apply();
}
