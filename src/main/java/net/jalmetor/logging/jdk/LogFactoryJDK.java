/*
 * Log factory backed by java.util.logging: each log wraps the Logger that Logger.getLogger returns
 * for the same name, and the root wraps the logger named by the empty string.
 * getLevelToDelegatesMap supplies the translation from model levels to java.util.logging levels.
 */
package net.jalmetor.logging.jdk;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import net.jalmetor.logging.Level;
import net.jalmetor.logging.Log;
import net.jalmetor.logging.LogFactory;

public class LogFactoryJDK
extends LogFactory
{
   
   protected Log initRootLogger()
   {
      Logger logger = java.util.logging.Logger.getLogger("");
      return new LogJDK(this, logger);
   }

   protected Log createLogImpl(String name)
   {
      // Logger.getLogger returns the existing logger for a name it already knows, so logs of the
      // same name share one Logger.
      Logger logger = java.util.logging.Logger.getLogger(name);
      try
      {
         return new LogJDK(this, logger);
      }
      catch (Exception e)
      {
         throw new RuntimeException(e);
      }
   }

   @Override
   protected Map<Level, Object> getLevelToDelegatesMap()
   {
      // Several model levels share a JDK level: ERROR and FATAL both become SEVERE. DEBUG becomes
      // FINE and TRACE becomes FINEST, and no model level maps to FINER or CONFIG.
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
