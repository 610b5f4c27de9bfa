/*
 * A function that maps one argument of type Arg1 to a value of ReturnType.
 */
package net.jalmetor.lang;

public interface Function1<Arg1, ReturnType> {
	ReturnType apply(Arg1 a1);
}
