/*
 * Checks how DependencyInjector builds its injector from guice-modules list files found on the
 * context class loader. Each line names a module or a Provider of one, optionally after a sequence
 * number, and only the highest sequence is used. A class that is no module is skipped, and the
 * webapp list is ignored outside a container. It also checks that the injector is kept until
 * reset, that a failed bootstrap is retried, and that M3GuiceModule's bindings are used when no
 * list exists. setUp and tearDown reset the injector and restore the class loader so tests share
 * no state.
 */
package net.jalmetor.guice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.google.inject.name.Names;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import net.jalmetor.guice.LifeCycleListeners.Bootstrap;
import net.jalmetor.guice.bootstrap.Bootstrapper;
import net.jalmetor.guice.standalone.SystemPropertySource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DependencyInjectorTest {
  @Rule public TemporaryFolder _tmp = new TemporaryFolder();
  ClassLoader _saved = Thread.currentThread().getContextClassLoader();

  /**
   * Each helper module binds a String named after itself, so has() shows which modules were
   * installed.
   */
  static AbstractModule bindName(final String name) {
    return new AbstractModule() {
      @Override protected void configure() {
        bind(String.class).annotatedWith(Names.named(name)).toInstance(name);
      }
    };
  }
  public static class ModA extends AbstractModule {
    @Override protected void configure() { install(bindName("a")); }
  }
  public static class ModB extends M3GuiceModule {
    @Override protected void configure() { super.configure(); install(bindName("b")); }
  }
  public static class ProviderModC implements Provider<Module> {
    public Module get() { return bindName("c"); }
  }
  public static class ModW extends AbstractModule {
    @Override protected void configure() { install(bindName("w")); }
  }
  /**
   * _b needs ModB's binding, and postBootstrap records that the bootstrap event reached the
   * object.
   */
  public static class Target implements Bootstrap {
    @Inject @Named("b") String _b;
    boolean _bootstrapped;
    public void postBootstrap() { _bootstrapped = true; }
  }

  /**
   * Static so the count survives injector rebuilds; only the first bootstrap call throws.
   */
  static int _boots;
  public static class FailingOnceBootstrapper implements Bootstrapper {
    public void bootstrap() { if (_boots++ == 0) throw new IllegalStateException("first bootstrap fails"); }
  }
  public static class ModFailingOnce extends AbstractModule {
    @Override protected void configure() { bind(Bootstrapper.class).to(FailingOnceBootstrapper.class); }
  }

  @Before
  public void setUp() {
    System.setProperty("app.name", "dj");
    System.setProperty("user.home", _tmp.getRoot().getPath());
    DependencyInjector.reset();
  }

  @After
  public void tearDown() {
    Thread.currentThread().setContextClassLoader(_saved);
    DependencyInjector.reset();
  }

  /**
   * Writes each name and text pair into a new temporary folder, so fileAndText needs an even count
   * of strings.
   */
  File dir(String name, String... fileAndText) throws Exception {
    File d = _tmp.newFolder(name);
    for (int i = 0; i < fileAndText.length; i += 2)
      Files.write(new File(d, fileAndText[i]).toPath(), fileAndText[i + 1].getBytes());
    return d;
  }

  /**
   * getExistingBinding returns null rather than making a just-in-time binding, so a missing name
   * simply gives false.
   */
  boolean has(Injector injector, String name) {
    return injector.getExistingBinding(Key.get(String.class, Names.named(name))) != null;
  }

  @Test
  public void modulesComeFromEveryListWithTheHighestSequence() throws Exception {
    File one = dir("one", "guice-modules.list", ModA.class.getName() + "\n\n",
                   "guice-modules-standalone.list", "5 " + ModB.class.getName() + "\n");
    File two = dir("two", "guice-modules.list", "5 " + ProviderModC.class.getName() + "\nno.such.Module\n5 java.lang.Object\n",
                   "guice-modules-webapp.list", "9 " + ModW.class.getName() + "\n");
    Thread.currentThread().setContextClassLoader(
        new URLClassLoader(new URL[] {one.toURI().toURL(), two.toURI().toURL()}, _saved));

    Injector injector = DependencyInjector.get();
    assertSame(injector, DependencyInjector.get());
    assertTrue(has(injector, "b"));
    assertTrue(has(injector, "c"));
    // ModA's line has no sequence number, so the sequence-5 lines outrank it.
    assertTrue("lower sequence", !has(injector, "a"));
    assertTrue("webapp list outside a container", !has(injector, "w"));

    Target t = DependencyInjector.inject(new Target());
    assertEquals("b", t._b);
    // Target is injected after the injector has already fired bootstrap, yet the event still
    // reached it.
    assertTrue("bootstrap fired, late listener notified", t._bootstrapped);
    assertEquals("b", DependencyInjector.getInstance(Target.class)._b);

    DependencyInjector.reset();
    // After reset, get(false) returns null rather than building an injector.
    assertNull(DependencyInjector.get(false));
    // set uses the given module instead of the list files.
    DependencyInjector.set(new ModA());
    assertTrue(has(DependencyInjector.get(), "a"));
  }

  @Test
  public void failedBootstrapRunsAgainOnTheNextGet() throws Exception {
    File d = dir("failing", "guice-modules.list", ModFailingOnce.class.getName() + "\n");
    Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {d.toURI().toURL()}, _saved));
    try {
      DependencyInjector.get();
      fail();
    }
    catch (IllegalStateException e) {
    }
    Target t = new Target();
    // Getting LifeCycleManager runs bootstrap again, now succeeding, which makes _boots 2 and
    // notifies the registered Target.
    DependencyInjector.getInstance(LifeCycleManager.class).register(t);
    assertEquals(2, _boots);
    assertTrue("bootstrap fired", t._bootstrapped);
  }

  @Test
  public void m3GuiceModuleWhenNoListIsFound() {
    Injector injector = DependencyInjector.get();
    assertTrue(injector.getInstance(PropertySource.class) instanceof SystemPropertySource);
    assertSame(injector.getInstance(LifeCycleManager.class), injector.getInstance(LifeCycleManager.class));
    DependencyInjector.reset();
    assertNotSame(injector, DependencyInjector.get());
  }
}
