/*
 * Checks that LifeCycleManager fires each of its bootstrap, config and destroy events at most
 * once, and that a listener throwing from configComplete does not stop the others. It also checks
 * that a listener registered after events have fired receives them at once, and that one
 * registered from inside a listener during fire is still notified.
 */
package net.jalmetor.guice;

import static org.junit.Assert.assertEquals;

import net.jalmetor.guice.LifeCycleListeners.Bootstrap;
import net.jalmetor.guice.LifeCycleListeners.Config;
import net.jalmetor.guice.LifeCycleListeners.Destroy;

import org.junit.Test;

public class LifeCycleManagerTest {
  static class Listener implements Bootstrap, Config, Destroy {
    int _bootstrap, _config, _destroy;
    public void postBootstrap() { _bootstrap++; }
    public void configComplete() throws Exception { _config++; throw new Exception("swallowed"); }
    public void preDestroy() { _destroy++; }
  }

  @Test
  public void eachEventFiresOnceAndLateListenersAtOnce() {
    LifeCycleManager manager = new LifeCycleManager();
    Listener early = new Listener(), second = new Listener();
    manager.register(early);
    manager.register(second);

    manager.bootstrap.fire();
    assertEquals(1, early._bootstrap);
    assertEquals(0, early._config);
    manager.config.fire();
    // The second config fire changes no count, so each event fires only once.
    manager.config.fire();
    assertEquals("a failing listener stops no other", 1, second._config);
    assertEquals(1, early._config);
    assertEquals(0, early._destroy);

    // late gets bootstrap and config at registration, but not destroy, which has not fired yet.
    Listener late = new Listener();
    manager.register(late);
    assertEquals(1, late._bootstrap);
    assertEquals(1, late._config);
    assertEquals(0, late._destroy);

    manager.destroy.fire();
    // A bootstrap fire after destroy leaves every count unchanged.
    manager.bootstrap.fire();
    assertEquals(1, early._destroy);
    assertEquals(1, late._destroy);
    assertEquals(1, early._bootstrap);
  }

  @Test
  public void listenerRegisteredDuringFireIsNotified() {
    final LifeCycleManager manager = new LifeCycleManager();
    final Listener added = new Listener();
    manager.register(new Bootstrap() {
      public void postBootstrap() { manager.register(added); }
    });
    manager.bootstrap.fire();
    assertEquals(1, added._bootstrap);
  }
}
