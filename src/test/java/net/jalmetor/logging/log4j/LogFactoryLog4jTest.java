package net.jalmetor.logging.log4j;

import static org.junit.Assert.assertSame;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.spi.RootLogger;
import org.junit.Test;

public class LogFactoryLog4jTest {
  @Test public void rootAndNamedLogsComeFromTheRepositorySet() {
    LogFactoryLog4j factory = new LogFactoryLog4j();
    factory.getRootLog();
    factory.getLog("a.b");
    Hierarchy repository = new Hierarchy(new RootLogger(Level.DEBUG));
    factory.setLoggerRepository(repository);
    assertSame(repository.getRootLogger(), factory.getRootLog().getDelegate());
    assertSame(repository.getLogger("a.b"), factory.getLog("a.b").getDelegate());
  }
}
