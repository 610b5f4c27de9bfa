/*
 * Adds writing and a listener event manager to a readable value holder.
 */
package net.jalmetor.guice;

import net.jalmetor.swing.EventManager;

public interface Value<T> extends ReadableValue<T>{
    void set(T value);
    EventManager<ValueChangedListener<T>> eventHandler();
}
