/*
 * Collects lifecycle listeners into three independent managers, for bootstrap, config and destroy,
 * and notifies each group once when its fire() is called. register files an object under every
 * group whose interface it implements. Each manager queues listeners until it fires, and after
 * that new listeners are notified as soon as they are added.
 */
package net.jalmetor.guice;

import com.google.inject.Singleton;

import java.util.List;

import net.jalmetor.collections.ListX;
import net.jalmetor.guice.LifeCycleListeners.Bootstrap;
import net.jalmetor.guice.LifeCycleListeners.Config;
import net.jalmetor.guice.LifeCycleListeners.Destroy;
import net.jalmetor.guice.LifeCycleListeners.LifeCycleListener;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

@Singleton
public class LifeCycleManager {
  final Logger _logger = LoggerHelper.getLogger();

  public final ListenerManager<Bootstrap> bootstrap = new ListenerManager<Bootstrap>() {
    
    @Override
    String name() {
      return "bootstrap";
    }
    
    @Override
    void notifyListenerImpl(Bootstrap listener) throws Exception {
      listener.postBootstrap();
    }
  };
  
  public final ListenerManager<Config> config = new ListenerManager<Config>() {
    @Override
    String name() {
      return "config";
    }
    
    @Override
    void notifyListenerImpl(Config listener) throws Exception {
      listener.configComplete();
    }
  };
  
  public final ListenerManager<Destroy> destroy = new ListenerManager<Destroy>() {

    @Override
    String name() {
      return "destroy";
    }

    @Override
    void notifyListenerImpl(Destroy listener) throws Exception {
      listener.preDestroy();
    }
  };
  
  /**
   * The checks are independent, so a listener implementing two interfaces is added to both
   * managers, and one implementing none is ignored.
   */
  public void register(LifeCycleListener listener) {
    if (listener instanceof Bootstrap) {
      bootstrap.add((Bootstrap)listener);
    }
    if (listener instanceof Config) {
      config.add((Config)listener);
    }
    if (listener instanceof Destroy) {
      destroy.add((Destroy)listener);
    }
  }
  
  public abstract class ListenerManager<T> {
    List<T> _listeners = ListX.create();
    /**
     * Captured at the first fire so that a repeated fire can log both call sites.
     */
    Throwable _fired;

    /**
     * A null list marks a manager that has already fired.
     */
    public synchronized void add(T listener) {
      if (_listeners == null) {
        notifyListener(listener);
      }
      else {
        _listeners.add(listener);
      }
    }
    
    public synchronized void fire() {
      if (_listeners == null) {
        // A second fire notifies nobody; it only logs the earlier and the current call stacks.
        _logger.warn(name()+" fire previosuly called", _fired);
        _logger.warn(name()+" fire this call", new Throwable());
      }
      else {
        _logger.debug("firing "+name());
        _fired = new Throwable();
        // _listeners is null before the loop, so a listener that adds another while being
        // notified has it notified at once by add.
        List<T> listeners = _listeners;
        _listeners = null;
        for (T l: listeners) {
          // Runs on the caller's thread while holding this manager's lock.
          notifyListener(l);
        }
      }
    }

    abstract String name();
    
    abstract void notifyListenerImpl(T listener) throws Exception;
    
    void notifyListener(T listener) {
      try {
        notifyListenerImpl(listener);
      }
      catch (Exception e) {
        // A failing listener is logged and skipped, so the rest are still notified and fire does
        // not throw.
        LoggerHelper.getLogger().warn("swallowed", e);
      }
    }
  }
}
