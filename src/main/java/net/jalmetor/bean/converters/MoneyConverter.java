/*
 * Builds Money from text by its constructor.
 */
package net.jalmetor.bean.converters;

import net.jalmetor.lang.Money;

public class MoneyConverter extends AbstractConverter {

   @Override
   public Class getReturnedType() {
      return Money.class;
   }

   public Object stringToValue(Class clazz, String value) {
      return new Money(value);
   }

   public String valueToString(Object value) {
      // Writes the plain string of the underlying BigDecimal rather than Money's own toString.
      return ((Money)value).asBigDecimal().toString();
   }


}
