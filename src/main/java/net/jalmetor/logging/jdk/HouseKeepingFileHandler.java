/*
 * java.util.logging handler that writes formatted records to the output stream of an injected
 * HouseKeeper, which owns the file and its house keeping. Each publish first asks the HouseKeeper
 * to check for house keeping, then writes and flushes the record, all under the handler's lock.
 * The setters forward file naming, date pattern, retention and archive options straight to the
 * HouseKeeper. close closes the stream and then shuts the HouseKeeper down.
 */
package net.jalmetor.logging.jdk;

import com.google.inject.Inject;

import java.io.File;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import net.jalmetor.logging.HouseKeeper;

public class HouseKeepingFileHandler extends StreamHandler
{
// ------------------------------ FIELDS ------------------------------

   private static Logger LOG = Logger.getLogger(HouseKeepingFileHandler.class.getName());

   private HouseKeeper houseKeeper_;
   
   private boolean newMessagesDuringWindow_ = false;

   private boolean houseKeepingNeedsToBeDone_ = true;

   private File file_;

   private long nextRollover_;

// ------------------------ CANONICAL METHODS ------------------------

   @Inject
   public HouseKeepingFileHandler(HouseKeeper houseKeeper)
   {
      super();
      houseKeeper_ = houseKeeper;
      // The stream is fetched once here, and this class never calls setOutputStream again, so all
      // later records go to this same stream object.
      setOutputStream(houseKeeper_.getOutputStream());
      setFormatter(new BasicFormatter());
   }

// -------------------------- OTHER METHODS --------------------------

   @Override
   public synchronized void publish(LogRecord record)
   {
      // Checked before the record is written, so the record is written after any house keeping
      // this check triggers.
      houseKeeper_.checkForHouseKeeping();
      super.publish(record);
      // StreamHandler buffers its output; flushing after each record puts it in the file as soon
      // as it is published.
      flush();
   }

   /**
    * Call after the setters, as for the log4j HouseKeepingFileAppender: opens the first file and
    * starts house keeping. Otherwise the first record does it.
    */
   public void activateOptions()
   {
      houseKeeper_.activateOptions();
   }

// ------------------------ FILE LOGGER SETTERS --------------------------
   
   public void setDaysToKeep(int daysToKeep)
   {
      houseKeeper_.setDaysToKeep(daysToKeep);
   }

   public void setKeepFor(String keepFor)
   {
      houseKeeper_.setKeepFor(keepFor);
   }
   
   public void setFilenamePrefix(String filenamePrefix)
   {
      houseKeeper_.setFilenamePrefix(filenamePrefix);
   }

   public void setFilenameSuffix(String filenameSuffix)
   {
      houseKeeper_.setFilenameSuffix(filenameSuffix);
   }

   public void setDatePattern(String datePattern)
   {
      houseKeeper_.setDatePattern(datePattern);
   }

   public void setArchiveDirectory(String archiveDirectory)
   {
      houseKeeper_.setArchiveDirectory(archiveDirectory);
   }

// --------------------- end FileLogger setters ---------------------
   
   @Override
   public synchronized void close()
      throws SecurityException
   {
      // The stream is flushed and closed before the HouseKeeper shuts down.
      super.close();
      houseKeeper_.shutdown();
   }
}
