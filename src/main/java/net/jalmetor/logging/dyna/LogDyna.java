/*
 * Forwards level, parent, delegate and logging calls of a named log to a log of the same name from
 * the factory's current underlying factory. That log is fetched lazily and cached in impl_.
 * LogFactoryDyna calls resetImpl when its underlying factory changes, so the next call through
 * getImpl fetches a fresh log from the new factory. getParent looks the underlying parent up again
 * by name through this factory, so callers keep receiving this factory's wrappers.
 */
package net.jalmetor.logging.dyna;

import net.jalmetor.logging.AbstractLog;
import net.jalmetor.logging.Level;
import net.jalmetor.logging.Log;
import net.jalmetor.logging.LogFactory;

/**
 * It allows you to switch between log implementations on the fly.
 */
public class LogDyna extends AbstractLog
{
   private Log impl_;
   private String name_;

   LogDyna(LogFactory factory, String name)
   {
      super(factory, name);
      // Kept here because getImpl looks the underlying log up by this name whenever the cache is
      // empty.
      name_ = name;
   }
   
   public String toString()
   {
      return "LogImpl[name=" + name_ + "]";
   }
   
   public Level getLevel()
   {
      return getImpl().getLevel();
   }

   public Level getResolvedLevel()
   {
      return getImpl().getResolvedLevel();
   }

   public void setLevel(Level level)
   {
      getImpl().setLevel(level);
   }
   
   public String getName()
   {
      return name_;
   }

   public Log getParent()
   {
      Log log = getImpl().getParent();
      if (log == null)
      {
         return null;
      }
      else
      {
         // Looked up by name through this factory, so the result is this factory's wrapper rather
         // than the underlying parent itself.
         return getLogFactory().getLog(log.getName());
      }
   }

   public <T> T getDelegate()
   {
      return getImpl().getDelegate();
   }
   
   public boolean isRootLog()
   {
      // The answer comes from the underlying log: it is root exactly when it reports no parent.
      Log log = getImpl().getParent();
      if (log == null)
      {
       return true;
      } else {
         return false;
      }
   }

   public boolean isEnabled(Level level)
   {
      return getImpl().isEnabled(level);
   }

   protected void logImpl(Level level, String message, Throwable t)
   {
      // The message is already formatted: "{}" passes it through the implementation unchanged.
      getImpl().log(level, "{}", message, t);
   }
   
   private final Log getImpl()
   {
      // A null impl_ means either not yet fetched or cleared by resetImpl; the lookup then goes to
      // whichever underlying factory is current at this moment.
      if (impl_ == null)
      {
         impl_ = getLogFactory().getLogFactoryImpl().getLog(name_);
      }
      return impl_;
   }
   
   void resetImpl()
   {
      // Called from LogFactoryDyna.setLogFactoryImpl for each cached log; the next delegating call
      // refetches through getImpl.
      impl_ = null;
   }
   
   public LogFactoryDyna getLogFactory()
   {
      return (LogFactoryDyna)super.getLogFactory();
   }
}
