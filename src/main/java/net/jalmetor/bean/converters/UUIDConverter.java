/*
 * Parses text with UUID.fromString, which throws IllegalArgumentException on malformed input;
 * output uses the inherited toString.
 */
package net.jalmetor.bean.converters;

import java.util.UUID;

public class UUIDConverter extends AbstractConverter {

   public Class getReturnedType() {
      return java.util.UUID.class;
   }

   public Object stringToValue(Class<?> clazz, String value) {
      return UUID.fromString(value);
   }


}
