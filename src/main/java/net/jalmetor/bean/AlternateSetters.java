/*
 * Finds a property's setter by the value type it accepts.
 */
package net.jalmetor.bean;

public interface AlternateSetters<TBean>
{
    public <T> Setter<TBean, T> getAlternateSetter(Class<T> type);
}
