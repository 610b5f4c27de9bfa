/*
 * Log factory whose logs are LogDyna wrappers that delegate to a swappable underlying factory.
 * When none has been set, a LogFactoryJDK is created on first use. setLogFactoryImpl clears the
 * cached delegate of each log in the map, so existing wrappers keep working and switch to the new
 * factory on their next call. Its level map is the same java.util.logging mapping that
 * LogFactoryJDK uses.
 */
package net.jalmetor.logging.dyna;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.jalmetor.logging.Level;
import net.jalmetor.logging.Log;
import net.jalmetor.logging.LogFactory;
import net.jalmetor.logging.jdk.LogFactoryJDK;

public class LogFactoryDyna
extends LogFactory
{
// ------------------------------ FIELDS ------------------------------

   private LogFactory logFactoryImpl_; 

// ----------------------- GETTER & SETTER METHODS -----------------------

   protected LogFactory getLogFactoryImpl()
   {
      // Default chosen lazily, so a factory set before first use replaces it without a JDK factory
      // ever being made.
      if (logFactoryImpl_ == null)
      {
         setLogFactoryImpl(new LogFactoryJDK());
      }
      return logFactoryImpl_;
   }
   
   protected void setLogFactoryImpl(LogFactory logFactory)
   {
      logFactoryImpl_ = logFactory;
      // The cast below relies on the map holding logs made by this factory, which only creates
      // LogDyna instances.
      Map<String, Log> map = getLogMap();
      Collection<Log> logs = map.values();
      for (Log log : logs)
      {
         ((LogDyna)log).resetImpl();
      }
   }
   
// -------------------------- OTHER METHODS --------------------------

   @Override
   protected Log initRootLogger()
   {
      return new LogDyna(this, "");
   }

   @Override
   protected Log createLogImpl(String name)
   {
      try
      {
         // Only the wrapper is made here; the underlying log is fetched on the wrapper's first
         // delegating call.
         return new LogDyna(this, name);
      }
      catch (Exception e)
      {
         throw new RuntimeException(e);
      }
   }
   
   @Override
   protected Map<Level, Object> getLevelToDelegatesMap()
   {
      // ERROR and FATAL both map to SEVERE, DEBUG to FINE and TRACE to FINEST.
      Map<Level, Object> map = new HashMap<Level, Object>();
      map.put(Level.ALL, java.util.logging.Level.ALL);
      map.put(Level.DEBUG, java.util.logging.Level.FINE);
      map.put(Level.ERROR, java.util.logging.Level.SEVERE);
      map.put(Level.FATAL, java.util.logging.Level.SEVERE);
      map.put(Level.INFO, java.util.logging.Level.INFO);
      map.put(Level.OFF, java.util.logging.Level.OFF);
      map.put(Level.TRACE, java.util.logging.Level.FINEST);
      map.put(Level.WARN, java.util.logging.Level.WARNING);
      return map;
   }
}
