package net.jalmetor.logging.log4j;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RepositorySelector;
import org.apache.log4j.spi.RootLogger;

/**
 * An Apache log4j RepositorySelector that allows multiple repositories (each with its own hierarchy)
 * to coexist.  This is useful if you have multiple web apps in the same servlet container.
 * Once initialised, each application should call
 * {@code Model3RepositorySelector.getInstance().addHierarchyForCurrentClassloader()} in order to
 * initialise the correct hierarchy for the application.  When the application is undeployed, the same
 * hierarchy should be removed by calling
 * {@code Model3RepositorySelector.getInstance().removeHierarchyForCurrentClassloader()}.
 * <p/>
 * During deployment you need to configure log4j by calling
 * {@code new DOMConfigurator().doConfigure( resourceUrl, Model3RepositorySelector.getInstance().getLoggerRepository() );}
 * and during undeployment you should call
 * {@code Model3RepositorySelector.getInstance().getLoggerRepository().resetConfiguration()}.
 * 
 */
public class Model3RepositorySelector implements RepositorySelector
{
   /** Singleton instance. */
   private static Model3RepositorySelector instance_;

   /** A map of repositories keyed by the application's thread classloader. */
   private Map<ClassLoader,LoggerRepository> repositories_;

   /** Default repository. */
   private LoggerRepository defaultRepository_;

   /**
    * The first call also installs this selector into LogManager as a side effect.
    */
   public static Model3RepositorySelector getInstance()
   {
      if (instance_ == null)
      {
         instance_ = new Model3RepositorySelector();
      }
      return instance_;
   }

   /**
    * Singleton private constructor.  Keeps the current repository as the default (used if get is called
    * on a thread whose classloader is not registered in the map) and installs this selector.
    */
   private Model3RepositorySelector()
   {
      repositories_ = new HashMap<ClassLoader, LoggerRepository>();
      // Captured before this selector is installed, so it is the repository that was in use until
      // now. It serves every classloader that is not registered.
      defaultRepository_ = LogManager.getLoggerRepository();

      // The root logger is passed as the guard. log4j rejects any later change of selector unless
      // that same object is given.
      LogManager.setRepositorySelector(this, LogManager.getRootLogger());
   }

   /**
    * Cleanup - should be called when an application is undeployed in a multi hierarchy scenario.
    */
   public void removeHierarchyForCurrentClassloader()
   {
      synchronized (repositories_)
      {
         // Remove
         repositories_.remove(Thread.currentThread().getContextClassLoader());
      }
   }

   /**
    * Creates a new hierarchy and adds it to the map of repositories under the current thread's context
    * classloader.  Subsequent calls to getLoggerRepository, from the same application thread will return
    * the correct hierarchy.
    */
   public void addHierarchyForCurrentClassloader()
   {
      // Each application gets a fresh hierarchy whose root level is TRACE. It has no appenders
      // until it is configured.
      Hierarchy hierarchy = new Hierarchy(new RootLogger(Level.TRACE));
      addClassLoader(Thread.currentThread().getContextClassLoader(), hierarchy);
   }

   private void addClassLoader(ClassLoader contextClassLoader, Hierarchy hierarchy)
   {
      synchronized (repositories_)
      {
         // A second registration from the same loader replaces the earlier hierarchy.
         repositories_.put(contextClassLoader, hierarchy);
      }
   }

   public LoggerRepository getLoggerRepository()
   {
      // A null context classloader is an ordinary key here. It gets the default unless a hierarchy
      // was registered under null.
      ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

      LoggerRepository loggerRepository = repositories_.get(classLoader);
      if (loggerRepository == null)
      {
         // This is not a classloader we have registered, so return the default
         loggerRepository = defaultRepository_;
      }
      return loggerRepository;
   }
}
