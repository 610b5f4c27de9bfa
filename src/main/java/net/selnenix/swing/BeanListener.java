/*
 * Callback that receives a bean, passed as the argument, after it changes.
 */
package net.selnenix.swing;

public interface BeanListener<T>
{
  public void beanEvent(T t);
}
