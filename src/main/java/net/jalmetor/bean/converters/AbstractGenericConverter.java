package net.jalmetor.bean.converters;

import net.jalmetor.lang.ClassX;

/**
 * Note to implementers: Instances of this class can be shared across multiple threads, so no mutable instance variables!
 */
public abstract class AbstractGenericConverter<T> implements Converter<T> {

   public String valueToString(T value) {
      // value must not be null; unlike AbstractConverter, there is no empty-string fallback.
      return value.toString();
   }

   public boolean canConvertType(Class<?> clazz) {
      Class returnedClazz = getReturnedType();

      if (clazz.equals(returnedClazz)) {
         return true;
      }

      if (canConvertSubclasses()) {
         if (ClassX.isAssignable(returnedClazz, clazz)) {
            return true;
         }
      }
      return false;
   }

   @SuppressWarnings("unchecked")
   public Class getReturnedType() {
      // Derived from the runtime subclass on each call, so the type is never stored in an instance
      // field.
      return ClassX.getParameterizedType(getClass());
   }

   public boolean canConvertSubclasses() {
      return false;
   }

}
