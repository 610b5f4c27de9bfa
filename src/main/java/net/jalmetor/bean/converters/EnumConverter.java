/*
 * Converts any enum constant to and from its declared name.
 */
package net.jalmetor.bean.converters;

import net.jalmetor.lang.StringX;

public class EnumConverter extends AbstractConverter {

   @Override
   public Class getReturnedType() {
      return java.lang.Enum.class;
   }

   @Override
   public boolean canConvertSubclasses() {
      return true;
   }

   public Object stringToValue(Class clazz, String value) {
      // Blank text gives null; otherwise valueOf needs the exact, case-sensitive constant name.
      if (StringX.isBlank(value)) {
         return null;
      }
      return Enum.valueOf(clazz, value);
   }

   public String valueToString(Object value) {
      return ((Enum)value).name();
   }


}
