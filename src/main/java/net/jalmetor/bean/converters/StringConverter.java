/*
 * Passes strings through unchanged in both directions. Unlike the inherited valueToString, a null
 * value comes back as null, not as an empty string.
 */
package net.jalmetor.bean.converters;

public class StringConverter extends AbstractConverter {

   @Override
   public Class getReturnedType() {
      return String.class;
   }

   public Object stringToValue(Class clazz, String value) {
      return value;
   }

   public String valueToString(Object value) {
      return (String) value;
   }


}
