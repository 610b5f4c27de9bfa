/*
 * Adapts one java.util.logging Logger to the model Log interface. Outgoing levels are converted by
 * casting each model level's delegate to a java.util.logging Level. Incoming levels are converted
 * back through a reverse map built once from a fresh LogFactoryJDK. getResolvedLevel walks up the
 * parent chain itself to find the first level that is set, and parent lookups go back through the
 * factory by name.
 */
package net.jalmetor.logging.jdk;

import java.util.Map;
import java.util.logging.Logger;

import net.jalmetor.logging.AbstractLog;
import net.jalmetor.logging.Level;
import net.jalmetor.logging.Log;
import net.jalmetor.logging.LogFactory;

public class LogJDK
extends AbstractLog
{
// ------------------------------ FIELDS ------------------------------

   private static final Map<Object, Level> jdkToModel3LevelMap_ = new LogFactoryJDK().getDelegatesToLevelMap();
   
   private Logger delegate_;

// ------------------------ CANONICAL METHODS ------------------------

   LogJDK(LogFactory logFactory, Logger logger)
   {
      super(logFactory, logger.getName());
      delegate_ = logger;
   }
   
// -------------------------- OTHER METHODS --------------------------

   public String toString()
   {
      return "LogImpl[name=" + getName() + "]";
   }
   
   public Level getLevel()
   {
      // A null level means the Logger inherits its level; this returns null rather than resolving
      // it, which is left to getResolvedLevel.
      if (delegate_.getLevel() == null) {
         return null;
      } else {
         return jdkToModel3LevelMap_.get(delegate_.getLevel());
      }
   }

   public Level getResolvedLevel()
   {
      return jdkToModel3LevelMap_.get(resolveLevel(getDelegate()));
   }

   public java.util.logging.Level resolveLevel(Logger logger)
   {
      // Recursive walk: for logger a.b with no level and parent a set to WARNING, the result is
      // WARNING. If no logger up to the top has a level, the result is ALL.
      if (logger.getLevel() == null)
      {
         if (logger.getParent() == null)
         {
            return java.util.logging.Level.ALL;
         } else {
            return resolveLevel(logger.getParent());
         }
      } else {
         return logger.getLevel(); 
      }
   }

   public void setLevel(Level level)
   {
      delegate_.setLevel((java.util.logging.Level)level.getDelegate());
   }
   
   public String getName()
   {
      return delegate_.getName();
   }

   public Log getParent()
   {
      if (delegate_.getParent() == null)
      {
       return null;
      }
      else
      {
         // The parent is looked up by name through the factory, so the caller gets the factory's
         // wrapper.
         return getLogFactory().getLog(delegate_.getParent().getName());
      }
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

   public boolean isEnabled(Level level)
   {
      // isLoggable compares against the Logger's effective level, including any level inherited
      // from its parents.
      return delegate_.isLoggable((java.util.logging.Level)level.getDelegate());
   }

   protected void logImpl(Level level, String message, Throwable t)
   {
      // The message is passed on unchanged, together with the throwable, which may be null.
      delegate_.log((java.util.logging.Level)level.getDelegate(), message, t);
   }
   
   public LogFactoryJDK getLogFactory()
   {
      return (LogFactoryJDK)super.getLogFactory();
   }
}
