/*
 * Converts Timestamp values with the same fixed pattern that DateConverter uses.
 */
package net.jalmetor.bean.converters;

import java.sql.Timestamp;
import java.text.DateFormat;

import net.jalmetor.text.ThreadSafeSimpleDateFormat;

public class TimestampConverter extends AbstractGenericConverter<Timestamp> {
   DateFormat dateFormat = new ThreadSafeSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");

   public Timestamp stringToValue(Class<?> clazz, String value) {
      try {
         // Parses to a Date and copies its milliseconds into a new Timestamp, so precision stops
         // at milliseconds. Parse failures become RuntimeException.
         return new Timestamp(dateFormat.parse(value).getTime());
      }
      catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   public String valueToString(Timestamp timestamp) {
      // Overrides the inherited toString output so that the text written here parses back.
      return dateFormat.format(timestamp);
   }


}
