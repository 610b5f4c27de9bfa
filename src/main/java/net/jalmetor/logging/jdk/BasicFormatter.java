package net.jalmetor.logging.jdk;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per record: time, level, logger and message, followed by the stack trace of a thrown
 * exception.
 */
public class BasicFormatter extends Formatter
{
   @Override
   public String format(LogRecord record)
   {
      StringWriter out = new StringWriter();
      PrintWriter writer = new PrintWriter(out);
      writer.printf("%1$tF %1$tT,%1$tL %2$-7s %3$s - %4$s%n", new Date(record.getMillis()), record.getLevel(),
            record.getLoggerName(), formatMessage(record));
      if (record.getThrown() != null)
      {
         record.getThrown().printStackTrace(writer);
      }
      writer.flush();
      return out.toString();
   }
}
