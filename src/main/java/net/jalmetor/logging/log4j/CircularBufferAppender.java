/*
 * log4j appender that keeps the most recent logging events in memory in a fixed-size log4j
 * CyclicBuffer and renders them on demand as one string. activateOptions has to run before the
 * first event, because it creates the buffer and, when none is set, a default layout. append only
 * stores the event. asString removes the events from the buffer oldest first and formats each one
 * with the layout, between the layout's header and footer.
 */
package net.jalmetor.logging.log4j;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.logging.SimpleLoggingConfigurator;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.CyclicBuffer;
import org.apache.log4j.spi.LoggingEvent;

public class CircularBufferAppender extends AppenderSkeleton 
{
   private static final Logger LOG = LoggerHelper.getLogger();

   /**
    * buffer for events.
    */
   private CyclicBuffer _buffer;

   /**
    * size of buffer.
    */
   private int _bufferSize = 1024;

   /**
    * constructor.
    */
   public CircularBufferAppender() 
   {
   }

   /**
    * constructor.
    * @param bufferSize size of buffer.
    */
   public CircularBufferAppender(final int bufferSize) 
   {
      // Only the size is recorded here; the buffer itself is created in activateOptions.
      _bufferSize = bufferSize;
   }

   public void activateOptions() 
   {
      super.activateOptions();
      if (getLayout() == null) 
      {
         // Only used to obtain its default layout, which asString needs because it formats without
         // a null check.
         SimpleLoggingConfigurator sdlc = new SimpleLoggingConfigurator(null);
         setLayout(sdlc.getDefaultLayout());
      }
      // A new buffer replaces any previous one, so calling activateOptions again drops the events
      // held so far.
      _buffer = new CyclicBuffer(_bufferSize);
   }

   public boolean requiresLayout() 
   {
      return true;
   }

   public void close() 
   {
   }

   protected void append(final LoggingEvent event) 
   {
      // When full, the CyclicBuffer discards its oldest event: with size 1024, adding the 1025th
      // event drops the first one.
      _buffer.add(event);
   }

   /**
    * Synchronized like doAppend, so no event is added while the buffer is drained.
    */
   public synchronized String asString() 
   {
      StringBuilder sb = new StringBuilder();
      Layout layout = getLayout();
      String pattern;
      pattern = layout.getHeader();
      if (pattern != null) 
      {
         sb.append(pattern);
      }
      // The length is read once because each get removes the oldest event; after the loop the
      // buffer is empty, so a second call right after returns only the header and footer.
      int len = _buffer.length();
      for (int i = 0; i < len; i++) 
      {
         LoggingEvent event = _buffer.get();
         sb.append(layout.format(event));

         // Layouts that ignore the throwable leave the stack trace out, so its lines are appended
         // here, each followed by a newline.
         if (layout.ignoresThrowable()) 
         {
            String[] s = event.getThrowableStrRep();
            if (s != null) 
            {
               for (int j = 0; j < s.length; j++) 
               {
                  sb.append(s[j]);
                  sb.append("\n");
               }
            }
         }
      }
      pattern = layout.getFooter();
      if (pattern != null) 
      {
         sb.append(pattern);
      }
      return sb.toString();
   }

   public synchronized void setBufferSize(final int size) 
   {
      _bufferSize = size;
      // Before activateOptions only the size changes; after it the existing buffer is resized in
      // place.
      if (_buffer != null) 
      {
         _buffer.resize(_bufferSize);
      }
   }
}
