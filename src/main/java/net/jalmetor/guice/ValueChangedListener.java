/*
 * Callback receiving the changed holder together with its previous and new values.
 */
package net.jalmetor.guice;

public interface ValueChangedListener<T> {
    void valueChanged(Value<T> value, T oldValue, T newValue);
}
