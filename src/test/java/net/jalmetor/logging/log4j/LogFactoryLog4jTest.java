/*
 * Checks that LogFactoryLog4j takes its loggers from whichever log4j repository was set last, and
 * that TRACE, OFF and ALL map back to the library's own Level values.
 */
package net.jalmetor.logging.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import net.jalmetor.logging.Log;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.spi.RootLogger;
import org.junit.Test;

public class LogFactoryLog4jTest {
  @Test public void rootAndNamedLogsComeFromTheRepositorySet() {
    LogFactoryLog4j factory = new LogFactoryLog4j();
    // Logs are fetched before a repository is set, so the assertions below show that later calls
    // use the new repository rather than earlier results.
    factory.getRootLog();
    factory.getLog("a.b");
    Hierarchy repository = new Hierarchy(new RootLogger(Level.DEBUG));
    factory.setLoggerRepository(repository);
    assertSame(repository.getRootLogger(), factory.getRootLog().getDelegate());
    assertSame(repository.getLogger("a.b"), factory.getLog("a.b").getDelegate());
  }

  @Test public void traceAllAndOffReadBack() {
    LogFactoryLog4j factory = new LogFactoryLog4j();
    factory.setLoggerRepository(new Hierarchy(new RootLogger(Level.TRACE)));
    Log log = factory.getLog("t");
    // "t" has no level of its own, so its resolved level comes from the root's TRACE.
    assertEquals(net.jalmetor.logging.Level.TRACE, log.getResolvedLevel());
    log.setLevel(net.jalmetor.logging.Level.OFF);
    assertEquals(net.jalmetor.logging.Level.OFF, log.getLevel());
    log.setLevel(net.jalmetor.logging.Level.ALL);
    assertEquals(net.jalmetor.logging.Level.ALL, log.getResolvedLevel());
  }
}
