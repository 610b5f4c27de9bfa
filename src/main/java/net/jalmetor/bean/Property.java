/*
 * Describes one bean property: its name, type, getter, setter, and its transient and public flags.
 */
package net.jalmetor.bean;

public interface Property<TBean, TValue>
{
	String name();
    Getter<TBean, TValue> getter();
    Setter<TBean, TValue> setter();
    Class<TValue> type();
    boolean isTransient();
    boolean isPublic();
}
