package net.jalmetor.guice;

/**
 * if the beans implements this, it's method is called after the properties of the bean 
 * have been injected.
 *
 */
public interface Injected {
  /**
   * Called after all members of the instance are injected; only unchecked exceptions can escape.
   */
  public void injectionCompleted();
}
