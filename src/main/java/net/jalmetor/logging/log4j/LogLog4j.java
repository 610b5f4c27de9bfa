/*
 * Adapts one log4j Logger to the model Log interface. Model levels go to log4j by casting each
 * level's delegate, and log4j levels come back through a static reverse map built by name when the
 * class loads. Parent lookups return the factory's root log for log4j's root logger and otherwise
 * the factory's log of the parent's name, so callers get wrappers from the same factory.
 */
package net.jalmetor.logging.log4j;

import java.util.HashMap;
import java.util.Map;

import net.jalmetor.logging.AbstractLog;
import net.jalmetor.logging.Log;
import net.jalmetor.logging.LogFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.RootLogger;

public class LogLog4j extends AbstractLog
{
// ------------------------------ FIELDS ------------------------------

   private static final Map<Level, net.jalmetor.logging.Level> log4jToModel3LevelMap_ = new HashMap<Level, net.jalmetor.logging.Level>();
   
   private Logger delegate_;
   
   
// ------------------------ CANONICAL METHODS ------------------------

   LogLog4j(LogFactory logFactory, Logger logger)
   {
      super(logFactory, logger.getName());
      delegate_ = logger;
   }

   /**
    * Builds the reverse map by level name, so model3 Level.valueOf must accept each log4j name or
    * class initialisation fails. getAllPossiblePriorities yields only FATAL, ERROR, WARN, INFO and
    * DEBUG, so TRACE, ALL and OFF are added after them.
    */
   static
   {
      for (Priority priority : Level.getAllPossiblePriorities())
      {
         // toLevel turns the priority's integer back into the Level constant; for example, ERROR's
         // 40000 becomes Level.ERROR, which is paired with the model level named ERROR.
         log4jToModel3LevelMap_.put(Level.toLevel(priority.toInt()), net.jalmetor.logging.Level.valueOf(priority.toString()));
      }
      for (Level level : new Level[] {Level.TRACE, Level.ALL, Level.OFF})
      {
         log4jToModel3LevelMap_.put(level, net.jalmetor.logging.Level.valueOf(level.toString()));
      }
   }
   
   
// -------------------------- OTHER METHODS --------------------------

   public String toString()
   {
      return "LogImpl[name=" + getName() + "]";
   }
   
   public void setLevel(net.jalmetor.logging.Level level)
   {
      delegate_.setLevel(convertToLog4j(level));
   }

   public String getName()
   {
      return delegate_.getName();
   }

   public Log getParent()
   {
      // log4j's getParent returns a Category, hence the cast to Logger.
      Logger parent = (Logger)delegate_.getParent();
      if (parent == null)
      {
         return null;
      }
      else
         if (parent instanceof RootLogger)
         {
            return getLogFactory().getRootLog();
         }
         else
      {
         return getLogFactory().getLog(delegate_.getParent().getName());
      }
   }
   
// ------------------------ LEVEL HELPER METHODS ------------------------
   
   public static Level convertToLog4j(net.jalmetor.logging.Level model3Level)
   {
      // Expects the model level's delegate to be an org.apache.log4j.Level; any other delegate
      // fails the cast with a ClassCastException.
      return (Level)model3Level.getDelegate();
   }

   public static net.jalmetor.logging.Level convertToModel3(Level log4jLevel)
   {
      return log4jToModel3LevelMap_.get(log4jLevel);
   }

   public Logger getDelegate()
   {
      return delegate_;
   }

   public boolean isRootLog()
   {
      if (delegate_.getParent() == null)
      {
       return true;
      } else {
         return false;
      }
   }

   public net.jalmetor.logging.Level getLevel()
   {
      // log4j returns null for a logger with no level of its own, and the null lookup then gives
      // null here too.
      return convertToModel3(delegate_.getLevel());
   }

   public net.jalmetor.logging.Level getResolvedLevel()
   {
      // getEffectiveLevel walks up the hierarchy to the first level that is set; for a logger with
      // no level under a root at WARN, the result is the model WARN.
      return convertToModel3(delegate_.getEffectiveLevel());
   }

   public boolean isEnabled(net.jalmetor.logging.Level level)
   {
      // isEnabledFor also applies the repository-wide threshold before comparing against the
      // effective level.
      return delegate_.isEnabledFor(convertToLog4j(level));
   }

   protected void logImpl(net.jalmetor.logging.Level level, String message, Throwable t)
   {
      // Category.log applies the same threshold and effective-level checks before passing the
      // event to appenders.
      delegate_.log(convertToLog4j(level), message, t);
   }
}
