/*
 * Runs callables inside transactions from a TransactionManager built by Guice and checks what
 * happens on nesting, failure and injection. It also covers a transaction-scoped object. Listeners
 * record each lifecycle callback so the order can be compared as a string. The manager's current
 * transaction is read statically, so each check depends on which run call is active at that
 * moment.
 */
package net.jalmetor.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.concurrent.Callable;

import net.jalmetor.guice.M3GuiceModule;

import org.junit.Test;

public class TransactionManagerTest {
  final Injector _injector = Guice.createInjector(new M3GuiceModule());
  final TransactionManager _manager = _injector.getInstance(TransactionManager.class);

  /**
   * Appends one word per callback, for example "start commit finally ".
   */
  static class Recorder implements Transaction.Listener {
    final StringBuilder _events = new StringBuilder();
    public void start(Transaction t) { _events.append("start "); }
    public void commit(Transaction t) { _events.append("commit "); }
    public void rollback(Transaction t, Throwable e) { _events.append("rollback:" + e.getMessage() + " "); }
    public void finally_(Transaction t) { _events.append("finally "); }
  }

  /**
   * TxnScoped makes the injector hand out one instance per transaction, and, as the second test
   * shows, the instance also receives that transaction's callbacks.
   */
  @TxnScoped
  public static class PerTransaction extends Recorder { }

  @Test
  public void runNestedWithEventsAndInjection() {
    final Recorder outerEvents = new Recorder(), innerEvents = new Recorder();
    String result = _manager.run(new Callable<String>() {
      public String call() {
        final Transaction outer = _injector.getInstance(Transaction.class);
        assertSame(TransactionManager.getTransaction(), outer);
        // The nested run gets its own transaction whose parent is the outer one, and the outer one
        // becomes current again once the nested run returns.
        Transaction inner = _manager.run(new Callable<Transaction>() {
          public Transaction call() { return TransactionManager.getTransaction(); }
        }, innerEvents);
        assertNotSame(outer, inner);
        assertSame(outer, inner.parent());
        assertSame(outer, TransactionManager.getTransaction());
        assertEquals("start commit finally ", innerEvents._events.toString());
        // The outer transaction is still open here, so only its start has been recorded.
        assertEquals("start ", outerEvents._events.toString());
        return "done";
      }
    }, outerEvents);
    assertEquals("done", result);
    assertEquals("start commit finally ", outerEvents._events.toString());
    // After the outermost run returns, no transaction is current.
    assertNull(TransactionManager.getTransaction());

    Recorder failed = new Recorder();
    try {
      _manager.run(new Callable<Object>() {
        public Object call() throws Exception { throw new Exception("boom"); }
      }, failed);
      fail();
    }
    catch (Exception e) {
      assertEquals("boom", e.getMessage());
    }
    assertEquals("start rollback:boom finally ", failed._events.toString());
    assertNull(TransactionManager.getTransaction());
  }

  @Test
  public void txnScopedObjectIsOnePerTransactionAndListensOnce() {
    PerTransaction first = _manager.run(new Callable<PerTransaction>() {
      public PerTransaction call() {
        PerTransaction scoped = _injector.getInstance(PerTransaction.class);
        assertSame(scoped, _injector.getInstance(PerTransaction.class));
        return scoped;
      }
    });
    // There is no "start" because the object joins as a listener only when it is created, after
    // the transaction has begun, and it is called once although it was fetched twice.
    assertEquals("commit finally ", first._events.toString());
    PerTransaction second = _manager.run(new Callable<PerTransaction>() {
      public PerTransaction call() { return _injector.getInstance(PerTransaction.class); }
    });
    assertNotSame(first, second);
    try {
      // With no transaction running, the scope has nothing to bind to and the lookup must throw.
      _injector.getInstance(PerTransaction.class);
      fail("no transaction in scope");
    }
    catch (RuntimeException expected) {
    }
  }
}
