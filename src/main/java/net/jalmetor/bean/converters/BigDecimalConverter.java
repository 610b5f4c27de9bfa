/*
 * Parses text with the BigDecimal constructor, which throws NumberFormatException on text such as
 * "1,5".
 */
package net.jalmetor.bean.converters;

import java.math.BigDecimal;

public class BigDecimalConverter extends AbstractConverter {

   public Class getReturnedType() {
      return BigDecimal.class;
   }

   public Object stringToValue(Class clazz, String value) {
      return new BigDecimal(value);
   }

}
