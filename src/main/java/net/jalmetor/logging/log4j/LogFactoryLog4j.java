/*
 * Log factory backed by log4j. Its logs, the root included, wrap loggers from one
 * LoggerRepository, which is taken lazily from LogManager unless set explicitly. Setting a
 * repository resets the cached logs, so later lookups wrap loggers of the new repository. shutdown
 * runs the base shutdown and then log4j's LogManager.shutdown. The level map pairs each model
 * level with the log4j level of the same name.
 */
package net.jalmetor.logging.log4j;

import java.util.HashMap;
import java.util.Map;

import net.jalmetor.logging.Level;
import net.jalmetor.logging.Log;
import net.jalmetor.logging.LogFactory;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerRepository;

public class LogFactoryLog4j extends LogFactory
{
// ------------------------------ FIELDS ------------------------------

   private LoggerRepository loggerRepository_;
   
// -------------------------- OTHER METHODS --------------------------

   protected Log initRootLogger()
   {
      // The root comes from getLoggerRepository, the same repository as the named logs.
      org.apache.log4j.Logger rootLogger = getLoggerRepository().getRootLogger();
      return new LogLog4j(this, rootLogger);
   }

   protected Log createLogImpl(String name)
   {
      // The repository returns its existing logger for a known name and creates one otherwise.
      org.apache.log4j.Logger logger = getLoggerRepository().getLogger(name);
      try
      {
         return new LogLog4j(this, logger);
      }
      catch (Exception e)
      {
         throw new RuntimeException(e);
      }
   }

   public void shutdown()
   {
      // Base shutdown runs first, while log4j is still active, and only then is log4j shut down.
      super.shutdown();
      LogManager.shutdown();
   }
   
// ------------------------ GETTERS & SETTERS ------------------------
   
   public LoggerRepository getLoggerRepository()
   {
      if (loggerRepository_ == null)
      {
         // LogManager answers through its installed RepositorySelector, so a selector that chooses
         // per thread decides the repository on this first call, and the result is then cached.
         loggerRepository_ = LogManager.getLoggerRepository();
      }
      return loggerRepository_;
   }

   public void setLoggerRepository(LoggerRepository loggerRepository)
   {
      loggerRepository_ = loggerRepository;
      // Logs cached from the previous repository are dropped and made again from this one.
      resetLogs();
   }

   @Override
   protected Map<Level, Object> getLevelToDelegatesMap()
   {
      // Each pair matches by name, which is what LogLog4j's name-based reverse map expects.
      Map<Level, Object> map = new HashMap<Level, Object>();
      map.put(Level.ALL, org.apache.log4j.Level.ALL);
      map.put(Level.DEBUG, org.apache.log4j.Level.DEBUG);
      map.put(Level.ERROR, org.apache.log4j.Level.ERROR);
      map.put(Level.FATAL, org.apache.log4j.Level.FATAL);
      map.put(Level.INFO, org.apache.log4j.Level.INFO);
      map.put(Level.OFF, org.apache.log4j.Level.OFF);
      map.put(Level.TRACE, org.apache.log4j.Level.TRACE);
      map.put(Level.WARN, org.apache.log4j.Level.WARN);
      return map;
   }
}
