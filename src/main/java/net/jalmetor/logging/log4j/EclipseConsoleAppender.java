package net.jalmetor.logging.log4j;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A console appender that sends logs to either standard output or 
 * standard error depending on the log level.
 */
public class EclipseConsoleAppender extends AppenderSkeleton
{
   /** Output stream */
   private PrintStream output_ = new PrintStream(new FileOutputStream(FileDescriptor.out));

   /** Error stream */
   private PrintStream error_ = new PrintStream(new FileOutputStream(FileDescriptor.err));

// --------------------------- CONSTRUCTORS ------------------------------

   public EclipseConsoleAppender()
   {
      setName("eclipse");
   }

   public EclipseConsoleAppender(final Layout layout)
   {
      this.setLayout(layout);
      // With a layout given, the appender is activated at once. The no-argument form relies on the
      // configurator to call activateOptions.
      activateOptions();
   }


   public void activateOptions()
   {
      super.activateOptions();
   }


// --------------------- Implementation of abstract methods from AppenderSkeleton ---------------------

   /**
    * Renders the supplied {@code loggingEvent} on the console; levels above INFO go to standard error.
    * @see org.apache.log4j.Appender#doAppend(org.apache.log4j.spi.LoggingEvent)
    */
   protected void append(LoggingEvent loggingEvent)
   {
      PrintStream out;

      // WARN, ERROR and FATAL go to standard error; INFO and below go to standard output. For
      // example, WARN is 30000, which is above INFO at 20000.
      if (loggingEvent.getLevel().toInt() > Level.INFO_INT)
      {
         out = error_;
      } else {
         out = output_;
      }
      
      // Renders the event on the console with optional exception text
      out.print(this.getLayout().format(loggingEvent));
      if (this.getLayout().ignoresThrowable() && loggingEvent.getThrowableStrRep() != null)
      {
         for (int i = 0; i < loggingEvent.getThrowableStrRep().length; i++)
         {
            out.println(loggingEvent.getThrowableStrRep()[i]);
         }
      }
      // Flushed after every event, because close does nothing and nothing else flushes these
      // streams.
      out.flush();
   }


   public void close()
   {
   }

   /**
    * Return true to indicate that a layout is required.
    * @return true as a layout is required by this appender.
    */
   public boolean requiresLayout()
   {
      return true;
   }
}
