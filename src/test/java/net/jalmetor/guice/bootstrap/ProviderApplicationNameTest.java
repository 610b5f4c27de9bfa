/*
 * Runs this class's main in a child JVM without app.name and checks that the application name and
 * the configuration directory's name both fall back to the main class's simple name.
 */
package net.jalmetor.guice.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.jalmetor.app.ToolRunnerTest;
import net.jalmetor.guice.DependencyInjector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProviderApplicationNameTest {
  @Rule public TemporaryFolder _tmp = new TemporaryFolder();

  /** The child JVM's main: no app.name, so the name comes from this main class. */
  public static void main(String[] args) {
    System.out.println("name=" + DependencyInjector.getInstance(ApplicationName.class).get());
    System.out.println("dir=" + DependencyInjector.getInstance(ConfigurationDirectory.class).get().getName());
  }

  @Test
  public void nameComesFromTheMainClassWithoutAppName() throws Exception {
    // runJava's result holds the exit code first and the output second; the output serves as the
    // message when a nonzero exit fails the check.
    Object[] r = ToolRunnerTest.runJava(_tmp.getRoot(), getClass().getName());
    String out = (String) r[1];
    assertEquals(out, 0, r[0]);
    assertTrue(out, out.contains("name=ProviderApplicationNameTest\n"));
    assertTrue(out, out.contains("dir=ProviderApplicationNameTest\n"));
  }
}
