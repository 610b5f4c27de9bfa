/*
 * Keeps one process-wide Guice injector and builds it on first use. The first get() that finds no
 * injector runs doBootstrapping. There, createInjector reads module class names from
 * guice-modules.list and from a webapp or standalone list on the classpath, keeps only the entries
 * with the highest sequence number, and builds the injector. The Bootstrapper then runs, and the
 * bootstrap listeners fire. set(Module...) installs an injector directly, skipping the lists, the
 * Bootstrapper and the listeners, and reset() drops the holder so that the next use starts over.
 */
package net.jalmetor.guice;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.Stage;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import net.jalmetor.collections.ListX;
import net.jalmetor.guice.bootstrap.Bootstrapper;
import net.jalmetor.io.IOHelper;
import net.jalmetor.lang.ClassX;
import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.lang.StringX;
import net.jalmetor.logging.LogCapturingTransaction;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

/**
 * wrap the global initialization process for guice
 */
@Singleton
public class DependencyInjector {
  /**
   * Created lazily by getDependencyInjectorInstance; reset sets it back to null.
   */
  private static DependencyInjector _instance;

  public static <T> T inject(T template) {
    get().injectMembers(template);
    return template;
  }

  public static void set(Module... modules) {
    getDependencyInjectorInstance().set(Guice.createInjector(modules));
  }

  public static DependencyInjector getDependencyInjectorInstance() {
    if (_instance == null) {
      _instance = new DependencyInjector();
    }
    return _instance;
  }

  public static void reset() {
    _instance = null;
  }

  /**
   * With bootstrap false, this returns null until an injector has been set or built, instead of
   * starting the bootstrap.
   */
  public static Injector get(boolean bootstrap) {
    return getDependencyInjectorInstance().getInjector(bootstrap);
  }
  
  public static Injector get() {
    return get(true);
  }
  
  public void set(Injector injector) {
    _injector = injector;
  }

  public static <T> T getInstance(Class<T> clazz) {
    return get().getInstance(clazz);
  }
  
  Logger logger = LoggerHelper.getLogger();
  Injector _injector;

  protected Injector getInjector(boolean bootstrap) {
    // The static get() and getInstance both pass true, so either one can trigger bootstrapping.
    if (null == _injector && bootstrap) {
      doBootstrapping();
    }

    return _injector;
  }

  /**
   * Order matters here. The injector is created and Bootstrapper run inside a log-capturing
   * transaction. Under log4j the captured messages are then logged at the most severe level seen.
   * Bootstrap listeners fire last, and only on success.
   */
  private void doBootstrapping() {
    LogCapturingTransaction tx = new LogCapturingTransaction() {
      @Override
      protected void runImpl() throws Exception {
        try {
          _injector = createInjector(Stage.DEVELOPMENT);
          _injector.getInstance(Bootstrapper.class).bootstrap();
        }
        catch (Exception e) {
          // Dropped, so the next get() bootstraps again instead of returning a half-made injector.
          _injector = null;
          logger.fatal("fatal error while bootstrapping", e);
          ExceptionPropagator.throwUnchecked(e);
        }
      }
    };
    try {
      tx.run();
      if (LoggerHelper.isLog4j())
        logger.log(tx.getMostSevereLevel(), "messages from the bootstrap process\n"+StringX.indent("        ", tx.getEventsAsString()));
    }
    catch (Exception e) {
      System.err.println(tx.getEventsAsString());
      e.printStackTrace();
      // the exception has already been logged in tx.run()
      ExceptionPropagator.throwUnchecked(e);
    }
    
    // Goes through the injector, so the LifeCycleManager fired is the one bound in it, which is
    // where injected listeners were registered.
    _injector.getInstance(LifeCycleManager.class).bootstrap.fire();
  }

  protected Injector createInjector(Stage stage) {
    // Definitions from every classpath copy of the common list come first, then those of one
    // environment-specific list.
    List<ModuleDefinition> defs = ListX.create();
    loadModulesInFile(defs, "guice-modules.list");
    if (isWebapp())
      loadModulesInFile(defs, "guice-modules-webapp.list");
    else
      loadModulesInFile(defs, "guice-modules-standalone.list");

    
    List<Module> modules = ListX.create();
    // With no list entries at all, the default module is used on its own.
    if (defs.isEmpty()) {
      modules.add(new M3GuiceModule());
    }
    else {
      // Only the highest sequence is used, so a list can replace the whole default set; for
      // example, entries "com.a.A" (sequence 0) and "10 com.b.B" yield only B, while two entries
      // both at 10 are both installed.
      int maxSequence = Integer.MIN_VALUE;
      for (ModuleDefinition d: defs) {
        maxSequence = Math.max(maxSequence, d._sequence);
      }
      
      for (ModuleDefinition d: defs) {
        if (d._sequence == maxSequence) {
          Module m = d.create();
          // create() has warned about a line that is neither a Module nor a Provider
          if (m != null)
            modules.add(m);
        }
      }
    }
    
    // A null stage falls back to DEVELOPMENT.
    if (stage == null) {
      stage = Stage.DEVELOPMENT;
    }
    return Guice.createInjector(stage, modules);
  }

  protected void loadModulesInFile(List<ModuleDefinition> definitions, String resourceName) {
    // Every resource of that name on the classpath is read, so several jars can each contribute a
    // list.
    List<URL> moduleFiles = ClassX.getResources(resourceName);
    for (URL url : moduleFiles) {
      InputStream file;
      try {
        logger.debug("loadModulesInFile() url = {}", url);
        file = url.openStream();
        for (String line : IOHelper.readLines(file)) {
          line = line.trim();
          if (StringX.isBlank(line))
            continue;
          
          logger.debug("loadModulesInFile() line = {}", line);
          try {
            ModuleDefinition def = new ModuleDefinition();
            def._line = line;
            def._url  = url;
            
            // The line is split on single spaces. One part is a class at sequence 0; otherwise the
            // first part is the sequence and the second the class. Two spaces in a row give an
            // empty class name, whose load fails and is warned about.
            String[] parts = line.split(" ");
            if (parts.length == 1) {
              def._sequence = 0;
              def._moduleClass = ClassX.load(parts[0]);
            } 
            else {
              def._sequence = Integer.parseInt(parts[0]);
              def._moduleClass = ClassX.load(parts[1]);
            }
            
            definitions.add(def);
          }
          catch (Exception e) {
            // A bad line is logged and skipped, and the rest of the file is still read.
            logger.warn("error loading guice module {}", line, e);
          }
        }
      }
      catch (Exception e) {
        // A resource that cannot be opened or read is skipped, and the other resources are still
        // read.
        logger.warn("error openning {}", url, e);
      }
    }
  }
  
  /**
   * One parsed list line; _url and _line are kept only for log messages.
   */
  class ModuleDefinition {
    URL _url;
    String _line;
    int _sequence;
    Class<? extends Module> _moduleClass;
    
    Module create() {
      Module module = null;
      Object obj = ClassX.newInstance(_moduleClass);
      // Checked before Module, so a class implementing both is used as a Provider; its get()
      // result must be a Module, or the cast throws ClassCastException.
      if (obj instanceof Provider) {
        module = (Module) ((Provider)obj).get();
      }
      else if (obj instanceof Module) {
        module = (Module)obj;
      }
      else {
        logger.warn("don't know how to handle module {} it is neither implements Provider<Module> or Module", _line);
      }
      if (module != null) {
        logger.debug("module {} from {} added", _line, _url);
      }
      return module;
    }
  }
  
  /**
   * Decides by the current call stack: the result is true when any frame's class name starts with
   * a servlet-container prefix, so the answer depends on which thread first triggers
   * bootstrapping.
   */
  public static boolean isWebapp() {
    String[] webappClasses = new String[] {
      "org.mortbay.jetty", 
      "org.apache.tomcat",
      "org.apache.coyote",
      "org.apache.catalina",
      "net.jalmetor.servlet.runner.JettyRunner",
    }; 
    for (StackTraceElement e: new Throwable().getStackTrace()) {
      for (String className: webappClasses) {
        if (e.getClassName().startsWith(className)) 
          return true;
      }
    }
    return false;
  }
}
