package net.jalmetor.guice;

/**
 * the injected properties are available after this callback has been called.
 *
 */
public interface InjectionCompletedListener {
  /**
   * A checked exception thrown here is wrapped unchecked by M3GuiceModule, which fails creation of
   * the instance.
   */
  public void injectionComplete() throws Exception;
}
