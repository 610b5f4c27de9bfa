/*
 * Checks what M3GuiceModule binds. The application name comes from app.name, and the configuration
 * and cache directories sit under user.home and exist once they are obtained. The log directory
 * comes from log.dir or else .logs. There is a PropertySource backed by system properties, a
 * ConverterFactory holding multibound converters next to built-in ones, one shared
 * ScheduledExecutorService, and InProduction. It also checks that objects the injector creates or
 * injects get their injection callbacks once, and their Config callback only when the
 * LifeCycleManager fires config.
 */
package net.jalmetor.guice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.multibindings.Multibinder;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;

import net.jalmetor.bean.ConverterFactory;
import net.jalmetor.bean.converters.Converter;
import net.jalmetor.guice.LifeCycleListeners.Config;
import net.jalmetor.guice.bootstrap.ApplicationName;
import net.jalmetor.guice.bootstrap.CacheDirectory;
import net.jalmetor.guice.bootstrap.ConfigurationDirectory;
import net.jalmetor.guice.bootstrap.InProduction;
import net.jalmetor.guice.bootstrap.LogDirectory;
import net.jalmetor.newfile.Directory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class M3GuiceModuleTest {
  @Rule public TemporaryFolder _tmp = new TemporaryFolder();

  public static class Point { }
  /**
   * canConvertType accepts exactly Point, so only that class gets this converter.
   */
  public static class PointConverter implements Converter<Point> {
    public Point stringToValue(Class<?> clazz, String s) { return new Point(); }
    public String valueToString(Point value) { return "point"; }
    public boolean canConvertType(Class<?> clazz) { return clazz == Point.class; }
  }
  public static class Hooked implements InjectionCompletedListener, Injected, Config {
    int _completed, _injected, _config;
    public void injectionComplete() { _completed++; }
    public void injectionCompleted() { _injected++; }
    public void configComplete() { _config++; }
  }

  /**
   * Each call builds a new injector, so values read at creation, such as log.dir, follow the
   * system properties of that moment.
   */
  Injector create() {
    return Guice.createInjector(new M3GuiceModule(), new AbstractModule() {
      @Override protected void configure() {
        Multibinder.newSetBinder(binder(), Converter.class).addBinding().to(PointConverter.class);
      }
    });
  }

  @Test
  public void coreWiring() throws Exception {
    System.setProperty("app.name", "m3app");
    System.setProperty("user.home", _tmp.getRoot().getPath());
    Injector injector = create();
    assertEquals("m3app", injector.getInstance(ApplicationName.class).get());
    File config = new File(_tmp.getRoot(), "m3app");
    assertEquals(new Directory(config), injector.getInstance(ConfigurationDirectory.class).get());
    assertTrue(config.isDirectory());
    assertEquals(new Directory(new File(config, "cache")), injector.getInstance(CacheDirectory.class).get());
    assertTrue(new File(config, "cache").isDirectory());
    assertEquals(new Directory(new File(".logs")), injector.getInstance(LogDirectory.class).get());

    // PropertySource sees the new log.dir at once; the LogDirectory check builds a fresh injector
    // through create().
    System.setProperty("log.dir", _tmp.getRoot().getPath());
    PropertySource properties = injector.getInstance(PropertySource.class);
    assertEquals(_tmp.getRoot().getPath(), properties.get("log.dir"));
    assertEquals(new Directory(_tmp.getRoot()), create().getInstance(LogDirectory.class).get());
    // set writes through to the system properties.
    properties.set("m3.key", "v");
    assertEquals("v", System.getProperty("m3.key"));

    ConverterFactory converters = injector.getInstance(ConverterFactory.class);
    assertEquals("point", converters.getConverter(Point.class).valueToString(new Point()));
    assertTrue(converters.getConverter(Integer.class) != null);
    assertSame(injector.getInstance(ScheduledExecutorService.class), injector.getInstance(ScheduledExecutorService.class));
    // InProduction qualifies a Boolean binding, which is false here.
    assertFalse(injector.getInstance(Key.get(Boolean.class, InProduction.class)));
  }

  @Test
  public void injectionHooks() {
    Injector injector = create();
    Hooked hooked = injector.getInstance(Hooked.class);
    // Creation through the injector fires both injection callbacks once, while Config waits until
    // config is fired.
    assertEquals(1, hooked._completed);
    assertEquals(1, hooked._injected);
    assertEquals(0, hooked._config);
    injector.getInstance(LifeCycleManager.class).config.fire();
    assertEquals(1, hooked._config);
    Hooked members = new Hooked();
    // injectMembers on an object made with new fires the same callbacks.
    injector.injectMembers(members);
    assertEquals(1, members._completed);
    assertEquals(1, members._injected);
  }
}
