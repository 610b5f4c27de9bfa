/*
 * Writes a value into a target object and reports the value type.
 */
package net.jalmetor.bean;

public interface Setter<TTargetClass, TValue> {

   void set(TTargetClass targetObject, TValue value);

   Class<?> type();

}
