/*
 * Builds a TimeDuration from text by its constructor. Output comes from the inherited
 * valueToString: empty for null, and toString otherwise.
 */
package net.jalmetor.bean.converters;

import net.jalmetor.lang.TimeDuration;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class TimeDurationConverter extends AbstractConverter {

   private static final Logger logger = LoggerHelper.getLogger();

   @Override
   public Class getReturnedType() {
      return TimeDuration.class;
   }

   @Override
   public Object stringToValue(Class clazz, String value) {
      return new TimeDuration(value);
   }
}
