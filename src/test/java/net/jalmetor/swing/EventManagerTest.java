/*
 * Checks that dispatch visits listeners in the order they were added and stops at the first one
 * that throws, passing the exception on. safeDispatch goes on to the remaining listeners, and
 * removeListener drops a listener from later dispatches.
 */
package net.jalmetor.swing;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import net.jalmetor.lang.Visitor;

import org.junit.Test;

public class EventManagerTest {
  @Test
  public void dispatchStopsAndSafeDispatchGoesOn() throws Exception {
    EventManager<StringBuilder> manager = EventManager.create(true);
    StringBuilder soft = new StringBuilder("soft");
    StringBuilder bad = new StringBuilder("bad");
    StringBuilder hard = new StringBuilder("hard");
    manager.addListener(soft);
    manager.addListener(bad, false);
    manager.addListener(hard, false);
    final List<String> seen = new ArrayList<String>();
    Visitor<StringBuilder> visitor = new Visitor<StringBuilder>() {
      public void visit(StringBuilder node) {
        seen.add(node.toString());
        if (node.toString().equals("bad")) {
          throw new IllegalStateException("listener failed");
        }
      }
    };
    try {
      manager.dispatch(visitor);
      fail("dispatch passes the failure on");
    } catch (IllegalStateException expected) {
    }
    // hard is never reached, because bad threw first.
    assertEquals(List.of("soft", "bad"), seen);
    seen.clear();
    // No exception escapes here, even though bad throws again.
    manager.safeDispatch(visitor);
    assertEquals(List.of("soft", "bad", "hard"), seen);

    seen.clear();
    manager.removeListener(bad);
    manager.dispatch(visitor);
    assertEquals(List.of("soft", "hard"), seen);
  }
}
