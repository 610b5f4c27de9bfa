package net.jalmetor.guice;

/**
 * a place to put live cycle listeners w/o polution the global name space with them.
 *
 */
public class LifeCycleListeners {
  /**
   * Marker type; M3GuiceModule registers every injected instance with LifeCycleManager, and a
   * class may implement several of these.
   */
  public static interface LifeCycleListener {} 
  
  /**
   * called before the configuration is laded.  the system is in a very early startup phase
   */
  public static interface Bootstrap extends LifeCycleListener {
    /**
     * Fired once, after Bootstrapper has completed successfully.
     */
    public void postBootstrap();
  }
  /**
   * the indications are now ready to use although they might not be completely initialized.
   */
  public static interface Config extends LifeCycleListener {
    public void configComplete() throws Exception;
  }
  
  /**
   * handle destruction of the object
   */
  public static interface Destroy extends LifeCycleListener {
    public void preDestroy() throws Exception;
  }
}
