/*
 * Supplies LogSimple loggers to LogFactory: each named logger and the root logger, which gets an
 * empty name, are LogSimple instances, and the level-to-delegates map is null.
 */
package net.jalmetor.logging.simple;

import java.util.Map;

import net.jalmetor.logging.Level;
import net.jalmetor.logging.Log;
import net.jalmetor.logging.LogFactory;

public class LogFactorySimple extends LogFactory
   {
   @Override
   protected Map<Level, Object> getLevelToDelegatesMap()
      {
      return null;
      }

   @Override
   protected Log createLogImpl(final String loggerFullname)
      {
      return new LogSimple(this, loggerFullname);
      }

   protected Log initRootLogger()
      {
      return new LogSimple(this, "");
      }
   }
