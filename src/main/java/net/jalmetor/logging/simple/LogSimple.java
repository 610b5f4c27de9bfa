/*
 * Prints each message to standard output as a millisecond timestamp, the level name, the logger
 * name and the text, followed by the stack trace of any throwable. It keeps no level of its own
 * and reports every level as enabled.
 */
package net.jalmetor.logging.simple;

import net.jalmetor.logging.AbstractLog;
import net.jalmetor.logging.Level;
import net.jalmetor.logging.Log;
import net.jalmetor.logging.LogFactory;

public class LogSimple extends AbstractLog
   {
   LogSimple(final LogFactory logFactory, final String fullname)
      {
      super(logFactory, fullname);
      }

   public String toString()
      {
      return "LogImpl[name=" + getName() + "]";
      }

   public Level getLevel()
      {
      return null;
      }

   public Level getResolvedLevel()
      {
      return Level.ALL;
      }

   public boolean isEnabled(final Level level)
      {
      return true;
      }

   /**
    * The argument is ignored, so getLevel keeps returning null and getResolvedLevel keeps
    * returning ALL.
    */
   public void setLevel(final Level level)
      {
      }

   public Log getParent()
      {
      throw new RuntimeException("not implemented");
      }

   public Object getDelegate()
      {
      return this;
      }

   public boolean isRootLog()
      {
      // The check is by identity against the factory singleton's root logger, so a different
      // LogSimple with the same empty name is not root.
      if (this == LogFactory.getInstance().getRootLog())
         {
         return true;
         }
      else
         {
         return false;
         }
      }

   public void logImpl(final Level level, final String msg, final Throwable t)
      {
      System.out.println(System.currentTimeMillis() + " : " + level.name() + " : " + this.getName() + " : "
            + msg);
      if (t != null)
         {
         t.printStackTrace();
         }
      }

   }
