/*
 * log4j WriterAppender counterpart of HouseKeepingFileHandler. It writes through an
 * OutputStreamWriter over the injected HouseKeeper's stream and asks the HouseKeeper to check for
 * house keeping before each event is written. The setters configure the HouseKeeper, and
 * activateOptions activates the writer side first and then the HouseKeeper. close closes the
 * writer and then shuts the HouseKeeper down.
 */
package net.jalmetor.logging.log4j;

import com.google.inject.Inject;

import java.io.OutputStreamWriter;

import net.jalmetor.logging.HouseKeeper;
import net.jalmetor.logging.Logger;

import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.LoggingEvent;

public class HouseKeepingFileAppender
extends WriterAppender
{
// ------------------------------ FIELDS ------------------------------

   private static Logger LOG;

   private HouseKeeper houseKeeper_;
   
// ------------------------ CANONICAL METHODS ------------------------

   @Inject
   public HouseKeepingFileAppender(HouseKeeper houseKeeper)
   {
      super();
      houseKeeper_ = houseKeeper;
      // The writer is built once over the HouseKeeper's stream and uses the platform default
      // charset, since none is given.
      setWriter(new OutputStreamWriter(houseKeeper_.getOutputStream()));
   }

// -------------------------- OTHER METHODS --------------------------

   @Override
   protected void subAppend(LoggingEvent event)
   {
      // WriterAppender calls subAppend under the appender lock, so the check and the write happen
      // together for each event.
      houseKeeper_.checkForHouseKeeping();
      super.subAppend(event);
   }

    
   public void activateOptions()
   {
      super.activateOptions();
      houseKeeper_.activateOptions();
   }

   
// ------------------------ FILE LOGGER SETTERS ------------------------
   
   public void setArchiveDirectory(String archiveDirectory)
   {
      houseKeeper_.setArchiveDirectory(archiveDirectory);
   }

   public void setDatePattern(String datePattern)
   {
      houseKeeper_.setDatePattern(datePattern);
   }

   public void setDaysToKeep(int daysToKeep)
   {
      houseKeeper_.setDaysToKeep(daysToKeep);
   }

   public void setFilenamePrefix(String filenamePrefix)
   {
      houseKeeper_.setFilenamePrefix(filenamePrefix);
   }

   public void setFilenameSuffix(String filenameSuffix)
   {
      houseKeeper_.setFilenameSuffix(filenameSuffix);
   }

   public void setKeepFor(String keepFor)
   {
      houseKeeper_.setKeepFor(keepFor);
   }

// --------------------- end FileLogger setters ---------------------
   
   @Override
   public synchronized void close()
   {
      // The writer is closed first, so pending output reaches the stream before the HouseKeeper
      // shuts down.
      super.close();
      houseKeeper_.shutdown();
   }

   public HouseKeeper getHouseKeeper()
   {
      return houseKeeper_;
   }
}
