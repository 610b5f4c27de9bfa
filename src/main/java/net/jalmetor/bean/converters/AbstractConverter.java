package net.jalmetor.bean.converters;

import net.jalmetor.lang.ClassX;

/**
 * Note to implementers: Instances of this class can be shared across multiple threads, so no mutable instance variables!
 */
public abstract class AbstractConverter implements Converter<Object> {

   @Override
   public String valueToString(Object value) {
      // Null becomes an empty string, not "null".
      if (value==null) return "";
      return value.toString();
   }

   @Override
   public boolean canConvertType(Class<?> clazz) {
      // Only an exact class match counts, unless canConvertSubclasses is overridden to return
      // true, as EnumConverter does.
      if (clazz.equals(getReturnedType())) {
         return true;
      }

      if (canConvertSubclasses()) {
         if (ClassX.isParent(getReturnedType(), clazz)) {
            return true;
         }
      }

      return false;
   }

   public abstract Class getReturnedType();

   public boolean canConvertSubclasses() {
      return false;
   }

}
