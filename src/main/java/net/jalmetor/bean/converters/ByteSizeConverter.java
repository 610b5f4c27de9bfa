/*
 * Builds a ByteSize from text by its constructor. Output comes from the inherited valueToString:
 * an empty string for null, and toString otherwise.
 */
package net.jalmetor.bean.converters;

import net.jalmetor.lang.ByteSize;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class ByteSizeConverter extends AbstractConverter {

   private static final Logger logger = LoggerHelper.getLogger();

   @Override
   public Class getReturnedType() {
      return ByteSize.class;
   }

   @Override
   public Object stringToValue(Class clazz, String value) {
      return new ByteSize(value);
   }


}
