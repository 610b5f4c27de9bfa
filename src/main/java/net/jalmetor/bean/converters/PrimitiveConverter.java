package net.jalmetor.bean.converters;

public abstract class PrimitiveConverter extends AbstractConverter {

   @Override
   public boolean canConvertType(Class clazz) {
      // Matches exactly the two classes given by getReturnedType and getPrimitiveType;
      // canConvertSubclasses is never consulted.
      if (getReturnedType().equals(clazz) || getPrimitiveType().equals(clazz)) {
         return true;
      }
      return false;
   }

   /**
    * Gets the primitive form of the class returned by getReturnedType().
    */
   protected abstract Class getPrimitiveType();

   /**
    * Copies the boxed values into the primitive array.
    */
   public abstract void arrayAssignment(Object array, Object[] boxedArray);

}
