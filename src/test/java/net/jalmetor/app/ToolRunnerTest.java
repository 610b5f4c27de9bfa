/*
 * Starts a sample ToolRunner subclass in a child JVM and checks its exit code and output. One run
 * succeeds and the other fails through the tool.fail system property. runJava builds the java
 * command line, merges stderr into stdout and waits for the process to end.
 */
package net.jalmetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.Inject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.jalmetor.guice.bootstrap.ApplicationName;
import net.jalmetor.guice.bootstrap.ConfigurationDirectory;
import net.jalmetor.lang.ThreadScheduler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolRunnerTest {
  /**
   * The temporary folder serves as the child's user.home and its working directory.
   */
  @Rule public TemporaryFolder _tmp = new TemporaryFolder();

  /** A tool as users write one; runs in a child JVM because start() ends with System.exit. */
  public static class Tool extends ToolRunner {
    @Inject ApplicationName _name;
    @Inject ConfigurationDirectory _dir;
    @Inject ThreadScheduler _scheduler;

    public static void main(String[] args) {
      startFromMain();
    }

    @Override
    protected void run() throws Exception {
      System.out.println("name=" + _name.get() + " dir=" + _dir.get().getName());
      // Throwing here, before the submit below, is why the failed run must not print "task ran".
      if (System.getProperty("tool.fail") != null)
        throw new Exception("tool failed");
      // the injected scheduler runs tasks only once start() fired config
      _scheduler.submit("task", () -> System.out.println("task ran")).get(10, TimeUnit.SECONDS);
    }
  }

  /** Runs mainClass in a child JVM with the test classpath (plus extra entries), user.home and working dir in home; returns exit code and output. */
  public static Object[] runJava(File home, String mainClass, String... extraArgs) throws Exception {
    List<String> cmd = new ArrayList<String>();
    cmd.add(System.getProperty("java.home") + "/bin/java");
    // Pointing user.home at the temp folder keeps the tool's directory out of the real home.
    cmd.add("-Duser.home=" + home);
    // Extra arguments come before -cp, so they act as JVM options such as -Dtool.fail=1.
    for (String a : extraArgs) cmd.add(a);
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    cmd.add(mainClass);
    // Stderr is merged into stdout, so the failure's message is in the captured text.
    Process p = new ProcessBuilder(cmd).directory(home).redirectErrorStream(true).start();
    // The output is drained to its end before waitFor, so a full pipe cannot stall the child.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(out, p.waitFor(60, TimeUnit.SECONDS));
    return new Object[] {p.exitValue(), out};
  }

  @Test
  public void startFromMainRunsTheToolAndExits() throws Exception {
    Object[] ok = runJava(_tmp.getRoot(), Tool.class.getName());
    String out = (String) ok[1];
    assertEquals(out, 0, ok[0]);
    // The application name and the configuration directory name both come out as the binary class
    // name ToolRunnerTest$Tool.
    assertTrue(out, out.contains("name=ToolRunnerTest$Tool dir=ToolRunnerTest$Tool"));
    assertTrue(out, out.contains("task ran"));
    // The child's run made this directory under the temp home.
    assertTrue(out, new File(_tmp.getRoot(), "ToolRunnerTest$Tool").isDirectory());

    Object[] failed = runJava(_tmp.getRoot(), Tool.class.getName(), "-Dtool.fail=1");
    out = (String) failed[1];
    // A run method that throws gives exit code 1.
    assertEquals(out, 1, failed[0]);
    assertTrue(out, out.contains("tool failed"));
    assertTrue(out, !out.contains("task ran"));
  }
}
