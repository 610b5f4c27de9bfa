/*
 * Converts Date values to and from text in the fixed pattern yyyy-MM-dd HH:mm:ss.SSS Z.
 */
package net.jalmetor.bean.converters;

import java.text.DateFormat;
import java.util.Date;

import net.jalmetor.text.ThreadSafeSimpleDateFormat;

public class DateConverter extends AbstractConverter {
   DateFormat dateFormat = new ThreadSafeSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");

   public Object stringToValue(Class clazz, String value) {
      try {
         // Parse failures are wrapped in an unchecked RuntimeException, and a null value gives an
         // empty string on output.
         return dateFormat.parse(value);
      }
      catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   public Class getReturnedType() {
      return Date.class;
   }

   public String valueToString(Object value) {
      if (value==null) return "";
      return dateFormat.format((Date) value);
   }


}
