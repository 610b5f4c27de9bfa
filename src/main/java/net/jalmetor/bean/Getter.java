/*
 * Reads one property's value from a bean.
 */
package net.jalmetor.bean;

public interface Getter<TBean, TValue>
{
    public TValue get(TBean bean);
}
